/*
 * Maps a cards row whose only column is its supplied key, a card code.
 */
package br.com.selrino.gestor.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cards")
public class Card {

    public static final String ID_COLUMN = "cardCode";

    @Expose
    @DatabaseField(id = true, generatedId = false)
    private int cardCode;

    public Card() {}

    /**
     * The Integer is unboxed into the int field, so passing null throws a NullPointerException.
     */
    public Card(Integer cardCode) {
        this.cardCode = cardCode;
    }

    public Integer getCardCode() { return this.cardCode; }

}
