/*
 * Looks up and registers cards and monthly clients by numeric code, and lists service orders still
 * in the IN situation, all through DAOs from the shared DatabaseHelper. isCardCode() checks
 * whether a scanned string is a card code before the integer lookups are used.
 */
package br.com.selrino.gestor.helpers;

import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.model.Card;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.ServiceOrder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QrCodeHelper {

    public static final int CARD_CODE_LENGTH = 6;
    private DatabaseHelper mDbHelper;

    public QrCodeHelper(DatabaseHelper databaseHelper) {
        mDbHelper = databaseHelper;
    }

    /**
     * Matches the code wrapped in double quotes inside the client's cards text, so 123 becomes
     * %"123"% and 1234 does not match. Returns the first matching client, or null when none
     * matches or the query fails.
     */
    public Client searchMonthlyByCode(Integer code) {
        try {
            return mDbHelper
                    .getClientDao()
                    .queryBuilder()
                    .where()
                    .like("cards", "%\"" + code + "\"%")
                    .queryForFirst();

        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * True only if the string parses as an int and has at most six characters. "-12" passes,
     * "1234567" and "12a" fail, and null fails at parsing.
     */
    public boolean isCardCode(String code) {
        try {
            Integer.parseInt(code);
        } catch (Exception ex) {
            return false;
        }

        return code.length() <= CARD_CODE_LENGTH;
    }


    /**
     * True when any card row has this cardCode; any error reads as false.
     */
    public Boolean isConnected(Integer code) {
        try {
            return mDbHelper
                    .getCardDao()
                    .queryBuilder()
                    .where()
                    .eq("cardCode", code)
                    .queryForFirst() != null;

        } catch (Exception ex) {
          return false;
        }
    }

    /**
     * Insert failures are only printed, so callers cannot tell them apart from success.
     */
    public void connect(Card card) {
        try {
            mDbHelper.getCardDao().create(card);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Newest entry first; an error returns an empty list.
     */
    public List<ServiceOrder> getNotMonthlyPendingOSs()  {
        List<ServiceOrder> services = new ArrayList<>();
        try {
            services = mDbHelper
                    .getServiceOrderDao()
                    .queryBuilder()
                    .orderBy("entryDateTime", false)
                    .where()
                    .eq("situationId", EnumOperationSituation.IN.getValue())
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return services;
    }

    /**
     * Unlike the other list query, an error here returns null.
     */
    public List<Card> getAllCards() {
        try {
            return mDbHelper
                    .getCardDao()
                    .queryBuilder()
                    .query();
        } catch (SQLException ex) {
            return null;
        }
    }
}
