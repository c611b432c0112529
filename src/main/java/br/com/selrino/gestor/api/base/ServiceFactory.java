package br.com.selrino.gestor.api.base;

import br.com.selrino.gestor.R;
import br.com.selrino.gestor.api.ViaCepApi;
import br.com.selrino.gestor.app.App;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit adapters. The server and ViaCEP base URLs come from the settings file. Gson
 * reads and writes only @Expose fields, because several models declare a second, unexposed field
 * under the same JSON name. Interfaces may return an Rx Observable or a plain Call.
 */
public class ServiceFactory {

    private static final long TIMEOUT_SECONDS = 30;
    /**
     * Sync requests carry every record not yet synced, so they get longer timeouts.
     */
    private static final long SYNC_TIMEOUT_SECONDS = 120;

    private static Retrofit sJumpRetrofit;
    private static Retrofit sJumpSyncRetrofit;

    public static synchronized <T> T createJumpAdapter(Class<T> service) {
        if (sJumpRetrofit == null) {
            sJumpRetrofit = createRetrofit(App.getContext().getString(R.string.settings_server_base_url), TIMEOUT_SECONDS);
        }
        return sJumpRetrofit.create(service);
    }

    public static synchronized <T> T createJumpSyncAdapter(Class<T> service) {
        if (sJumpSyncRetrofit == null) {
            sJumpSyncRetrofit = createRetrofit(App.getContext().getString(R.string.settings_server_base_url), SYNC_TIMEOUT_SECONDS);
        }
        return sJumpSyncRetrofit.create(service);
    }

    public static ViaCepApi createCepAdapter() {
        return createRetrofit(App.getContext().getString(R.string.settings_cep_base_url), TIMEOUT_SECONDS)
                .create(ViaCepApi.class);
    }

    /**
     * Drops the cached server adapters, so the next call builds them again.
     */
    public static synchronized void refreshJumpAdapters() {
        sJumpRetrofit = null;
        sJumpSyncRetrofit = null;
    }

    static Gson createGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    private static Retrofit createRetrofit(String baseUrl, long timeoutSeconds) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
