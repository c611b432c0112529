/*
 * Retrofit declarations for login and password handling. Every call is a form-encoded POST, and
 * all return an Observable of LoginResponse whatever the operation.
 */
package br.com.selrino.gestor.api;

import br.com.selrino.gestor.model.dto.sucess.LoginResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserApi {

    /**
     * The e-mail and password are sent as form fields in the request body, along with the device
     * dateTime and the app versionName.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<LoginResponse> loginUser(@Field("email") String email,
                                        @Field("password") String password,
                                        @Field("dateTime") String dateTime,
                                        @Field("versionName") String versionName);

    /**
     * Two overloads share the name redefinePassword but target different paths. The Java compiler
     * chooses by argument type, so passing a Map calls password-recovery/reset and passing a
     * String calls password-recovery. Null map entries make Retrofit throw.
     */
    @FormUrlEncoded
    @POST("user/password-recovery/reset")
    Observable<LoginResponse> redefinePassword(@FieldMap Map<String, String> fields);

    /**
     * The current password, the new password and its confirmation go as three separate fields.
     * Nothing here checks that the last two match before sending.
     */
    @FormUrlEncoded
    @POST("user/{userId}/password")
    Observable<LoginResponse> changePassword(@Path("userId") Integer userId,
                                             @Field("currentPassword") String currentPassword,
                                             @Field("password") String password,
                                             @Field("passwordConfirm") String passwordConfirm);

    /**
     * Takes only the e-mail and posts it to the recovery path, which is a different endpoint from
     * the map-based overload.
     */
    @FormUrlEncoded
    @POST("user/password-recovery")
    Observable<LoginResponse> redefinePassword(@Field("email") String email);

}
