/*
 * Maps one row of the accounts table to an object through ORMLite, and the @Expose marks let a
 * Gson set to require them read and write the same three fields. The key is taken from the data
 * rather than generated by the database.
 */
package br.com.selrino.gestor.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Conta associada ao estacionamento.
 */
@DatabaseTable(tableName = Account.TABLE_NAME)
public class Account {

    /**
     * ORMLite names each column after its field by default, so these constant strings must stay
     * spelled like the fields below for queries built from them to match.
     */
    public static final String TABLE_NAME      = "accounts";
    public static final String ID_COLUMN       = "accountId";
    public static final String NAME_COLUMN     = "accountName";
    public static final String ACCOUNT_TYPE_COLUMN      = "accountTypeId";

    @Expose
    @DatabaseField(id = true, generatedId = false)
    private int    accountId;
    @Expose
    @DatabaseField
    private String accountName;
    @Expose
    @DatabaseField
    private int    accountTypeId;

    /**
     * Boxes the primitive id, so the result is never null; an unset id comes back as 0.
     */
    public Integer getAccountId()   {return accountId;}
    public String  getAccountName() {return accountName;}
    public int     getAccountTypeId() { return accountTypeId; }

}
