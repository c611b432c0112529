/*
 * Computes the parking charge of a service order by moving a search time from the entry time
 * towards now, charging one price step on each pass. Each step takes a recurrent-client price
 * first, then a special price (a weekday and time band), then the regular item price whose period
 * best fits the time left, and moves the search time past that step. The Price row of the order's
 * type adds a tolerance that zeroes the charge and caps that limit each maximum period to a
 * maximum value. The mKeepAlive flag, set by calculatePrice and cleared by killPriceLoop, lets
 * every loop stop early, and mCurrentPaymentType records the price type last applied.
 */
package br.com.selrino.gestor.helpers;

import android.os.Handler;
import android.os.Looper;

import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumClientType;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.ItemPrice;
import br.com.selrino.gestor.model.Price;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.SpecialPrice;
import br.com.selrino.gestor.model.single.TotalServiceOrderAmount;
import br.com.selrino.gestor.utils.DateTimeUtil;
import br.com.selrino.gestor.utils.GeneralMessages;
import br.com.selrino.gestor.utils.MathUtil;

import com.j256.ormlite.dao.GenericRawResults;

import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Instances keep the stop flag and the last payment type in fields, so calculations run on one
 * instance share that state.
 */
public class PriceHelper {

    public interface DispatchMessageCallback {
        void showPriceWarning(String warning);
    }

    /**
     * Day bounds for the time-band checks. MIDNIGHT_TIME is the last second of the day and stands
     * in for the end of an all-day band and for the end of a band that crosses midnight.
     */
    private final Time ZERO_TIME = Time.valueOf("00:00:00");
    private final Time MIDNIGHT_TIME = Time.valueOf("23:59:59");
    /**
     * Added after a band's end time so the next search starts just outside the band, and added to
     * window lengths so that stepping by them leaves the window.
     */
    private final Long ONE_SECOND = 1L;
    /**
     * Set to the order's price type at the start of each loop and overwritten by a recurrent
     * client's price type when one applies. It is not set back within the same calculation.
     */
    private String mCurrentPaymentType;

    private DatabaseHelper mDbHelper;
    /**
     * calculatePrice sets this to true before each calculation, so a killPriceLoop call made
     * before a calculation does not stop it. Once it is false, each loop exits and returns the
     * total charged so far.
     */
    private Boolean mKeepAlive;

    public PriceHelper(DatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Adds the parking charge to the order's service amount. The result holds total, parking and
     * services in that order; for example, parking 12.5 and services 30.0 give a total of 42.5.
     */
    public TotalServiceOrderAmount getTotalAmount(ServiceOrder order, final ClientHelper clientHelper) {

        Double parkingAmount = calculatePrice(order, clientHelper);
        Double serviceAmount = order.getServicesAmount();
        Double totalAmount = parkingAmount + serviceAmount;

        return new TotalServiceOrderAmount(
                totalAmount,
                parkingAmount,
                serviceAmount
        );
    }

    /**
     * Holds a value only after a parking calculation has run the price loop.
     */
    public String getCurrentPaymentType() {
        return mCurrentPaymentType;
    }

    /**
     * Returns the type names of covenant prices, ordered by major descending and then by name. On
     * any query error the empty list is returned.
     */
    public List<String> getCovenantList() {
        List<String> prices = new ArrayList<>();
        try {
            GenericRawResults<String> rawResults = mDbHelper.getPriceDao().queryRaw(
                    " select typePrice from prices where covenant = 1 order by major desc , typePrice asc ",
                    (columnNames, resultColumns) -> resultColumns[0],
                    new String[] {}
            );

            prices = rawResults.getResults();
        } catch (Exception e) {
            // Do Nothing
        }
        return prices;
    }

    /**
     * Uses the same ordering for non-covenant prices that are not flagged invisible.
     */
    public List<String> getPriceList() {
        List<String> prices = new ArrayList<>();
        try {
            GenericRawResults<String> rawResults = mDbHelper.getPriceDao().queryRaw(
                    " select typePrice from prices where covenant = 0 and invisible = 0 order by major desc , typePrice asc ",
                    (columnNames, resultColumns) -> resultColumns[0],
                    new String[] {}
            );

            prices = rawResults.getResults();
        } catch (Exception e) {
            // Do Nothing
        }
        return prices;
    }

    /**
     * Lists every price type name, with no covenant or visibility filter.
     */
    public List<String> getAllPricesList() {
        List<String> prices = new ArrayList<>();
        try {
            GenericRawResults<String> rawResults = mDbHelper.getPriceDao().queryRaw(
                    " select typePrice from prices order by major desc , typePrice asc ",
                    (columnNames, resultColumns) -> resultColumns[0],
                    new String[] {}
            );

            prices = rawResults.getResults();
        } catch (Exception e) {
            // Do Nothing
        }
        return prices;
    }

    /**
     * Can be called while a calculation runs, so that its loops end at their next check.
     */
    public void killPriceLoop() { mKeepAlive = false; }

    /**
     * Orders that are out or have been changed keep their stored amount and are not priced again.
     */
    private Double calculatePrice(ServiceOrder order, final ClientHelper clientHelper) {

        mKeepAlive = true;

        if ( order.isOut() || order.isChanged() ) {
            return order.getAmount();
        }

        return getParkingAmount(order, clientHelper);
    }

    private Double getParkingAmount(ServiceOrder order, final ClientHelper clientHelper) {

        Double amount = 0.0;
        DateTime entryDateTime = DateTime.parse(order.getEntryDateTime(),
                DateTimeUtil.getDateTimeFormatter());
        DateTime currentDateTime = DateTimeUtil.getCurrentDateTime();

        // The client helper's tolerance flag is reset on every calculation, even for service-only
        // orders, which are then charged nothing.
        clientHelper.setToleranceNotUsed(true);

        if ( order.isOnlyService() ) {
            return amount;
        }

        // The entry time serves both as the start of the stay and as the start of the first price
        // window.
        amount = loopingCurrentPrice(entryDateTime, entryDateTime, currentDateTime, clientHelper, order);

        return amount;
    }

    /**
     * currentPriceStartTime is the start of the current window and moves forward when a cap closes
     * one, while searchPeriod is still measured from the original start. rangePeriod is the whole
     * stay in seconds and stays fixed for the whole loop.
     */
    private Double loopingCurrentPrice(DateTime entryDateTime,
                                       DateTime currentPriceStarDateTime,
                                       DateTime currentDateTime,
                                       final ClientHelper clientHelper,
                                       ServiceOrder order) {

        ItemPrice currentItemPrice = null;
        DateTime searchDateTime = entryDateTime;
        DateTime currentDate = currentDateTime;

        Double rangeTotalPrice = 0.0;
        Double totalSlicingPrice = 0.0;
        Long searchPeriod = 0L;
        Long rangePeriod = (currentDateTime.getMillis() - currentPriceStarDateTime.getMillis()) / 1000;
        Long totalSlicingPeriod;
        Integer sliceCount = 1;
        Boolean itsFirstTime = true;
        Boolean itsCurrentTime = false;

        mCurrentPaymentType = order.getTypePrice();

        DateTime currentPriceStartTime = new DateTime(currentPriceStarDateTime);

        // Null when no Price row exists for the type; then neither tolerance nor caps apply.
        Price priceByType = getPriceByType(order.getTypePrice());

        List<ItemPrice> itemPriceList = getPriceListByType(order.getTypePrice());
        // Compulsory special prices come first in this list because of the query's ordering. The
        // list is replaced after the first step.
        List<SpecialPrice> specialPriceList = getSpecialListByType(order.getTypePrice());

        while ( searchDateTime.isBefore(currentDate) && mKeepAlive ) {

            // Verifica e returna preço de cliente recorrente
            if ( (currentItemPrice = identifyPossibleRecurrentClient(searchDateTime, order, clientHelper)) == null ) {
                // A special price is tried only when no recurrent price applies, and a regular
                // price only when neither applies.
                currentItemPrice = getCurrentSpecialPrice(
                        specialPriceList,
                        currentPriceStartTime,
                        currentDateTime,
                        searchDateTime
                );
            }

                if ( currentItemPrice == null ) {
                    currentItemPrice = getCurrentPrice(
                            searchDateTime,
                            currentPriceStartTime,
                            currentDateTime,
                            itemPriceList
                    );
                }

            if ( currentItemPrice != null ) {

                // A positive period advances by that many seconds. A period of 0 marks a time
                // band, which advances to one second after its end time, on the next day when the
                // band crosses midnight (start after end) and the search is not yet past midnight.
                if (currentItemPrice.getPeriod() > 0) {
                    searchDateTime = searchDateTime.plusSeconds(currentItemPrice.getPeriod().intValue());
                } else {
                    if (currentItemPrice.getStartTime().after(currentItemPrice.getEndTime())
                            && !DateTimeUtil.getTimeOfDay(searchDateTime).before(currentItemPrice.getEndTime())) {
                        searchDateTime = searchDateTime.plusDays(1);
                    }
                    searchDateTime = searchDateTime
                            .withTime(currentItemPrice.getEndTime().getHours(),
                                    currentItemPrice.getEndTime().getMinutes(),
                                    currentItemPrice.getEndTime().getSeconds(), 0).plusSeconds(ONE_SECOND.intValue());
                }

                // Each step adds its price first; the tolerance and cap steps below may then
                // replace the sum.
                rangeTotalPrice = rangeTotalPrice + currentItemPrice.getPrice();

                if ( priceByType != null ) {

                    searchPeriod = (searchDateTime.getMillis() - currentPriceStarDateTime.getMillis()) / 1000;
                    totalSlicingPeriod = priceByType.getMaximumPeriod() * sliceCount;
                    totalSlicingPrice = priceByType.getMaximumValue() * sliceCount;

                    // The tolerance is compared with the whole stay, not with the step. Example: a
                    // 900 s tolerance and a 600 s stay move the search to start + 901 s, past now,
                    // so the loop ends with a total of 0.
                    if ( priceByType.getTolerance() > 0 && priceByType.getTolerance() >= rangePeriod ) {
                        searchDateTime = currentPriceStarDateTime.plusSeconds(priceByType.getTolerance().intValue()+1);
                        rangeTotalPrice = 0.0;
                    } else if ( priceByType.getMaximumValue() > 0 && priceByType.getMaximumPeriod() > 0 ) {

                        // Raises the slice count until the capped span reaches the search point.
                        // Example: a maximum period of 86400 and a value of 50 with searchPeriod
                        // 90000 give sliceCount 2, a span of 172800 and a cap of 100.
                        while ( searchPeriod > totalSlicingPeriod && mKeepAlive ) {
                            sliceCount++;
                            totalSlicingPeriod = priceByType.getMaximumPeriod() * sliceCount;
                            totalSlicingPrice = priceByType.getMaximumValue() * sliceCount;
                        }

                        // Limita o valor ao máximo da faixa e começa uma nova faixa
                        if ( searchPeriod <= totalSlicingPeriod && rangeTotalPrice >= totalSlicingPrice ) {
                            // Example: if the 50 cap is reached after 10 h of a 24 h slice, the
                            // search jumps to start + 86400 s and the total becomes exactly 50, so
                            // the rest of that slice costs nothing.
                            searchDateTime = currentPriceStarDateTime.plusSeconds(totalSlicingPeriod.intValue());
                            currentPriceStartTime = new DateTime(searchDateTime);
                            rangeTotalPrice = totalSlicingPrice;
                        }

                        // This break leaves the outer loop, so on this path the end-of-stay
                        // special price check below does not run.
                        if (searchDateTime.isAfter(currentDate)) break;

                    }
                }

                if ( itsFirstTime ) {
                    // From the second step on, only non-compulsory special prices are tried, so a
                    // compulsory one can apply only to the first step.
                    specialPriceList = getNotMandatorySpecialListByType(order.getTypePrice());
                    itsFirstTime = false;
                }

                // Runs once, on the first step that overshoots now. If a different non-compulsory
                // band covers the overshot time, the search goes back to one second after that
                // band's start, a day earlier for a band that crosses midnight. If that time is
                // before now, the loop goes on and prices the last part by that band.
                if ( searchDateTime.isAfter(currentDate) && !itsCurrentTime ) {

                    ItemPrice lastSpecialPrice = getLastCurrentSpecialPrice(
                            specialPriceList,
                            searchDateTime
                    );

                    if ( lastSpecialPrice != null &&
                            !lastSpecialPrice.getSpecialPriceId().equals(currentItemPrice.getSpecialPriceId()) ) {

                        if (lastSpecialPrice.getStartTime().after(lastSpecialPrice.getEndTime())) {
                            searchDateTime = searchDateTime.minusDays(1);
                        }
                        searchDateTime = searchDateTime
                                .withTime(lastSpecialPrice.getStartTime().getHours(),
                                        lastSpecialPrice.getStartTime().getMinutes(),
                                        lastSpecialPrice.getStartTime().getSeconds(), 0).plusSeconds(ONE_SECOND.intValue());
                    }

                    itsCurrentTime = true;
                }

            } else {
                // No price matched. A toast is posted through the main looper so it can be shown
                // from any thread, and the search jumps to now, which ends the loop with the total
                // so far.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        GeneralMessages.displayToast("Contagem interrompida...", App.getContext());
                    }
                });
                searchDateTime = currentDate;
            }

        }

        return MathUtil.roundTwo(rangeTotalPrice);
    }

    // Verifica e returno preço de cliente recorrente
    private ItemPrice identifyPossibleRecurrentClient(DateTime entryDateTime,
                                                      ServiceOrder order,
                                                      final ClientHelper clientHelper) {

        // Checked again at every search time, so the outcome can differ from one step to the next.
        Client client = clientHelper.getClientById(order.getClientId());
        ItemPrice possibleRecurrentItemPrice = null;

        // Only clients of the recurrent type are checked. A non-null item price also switches
        // mCurrentPaymentType to its type.
        if ( client != null && client.getClientTypeId().equals(EnumClientType.RECURRENT.getValue()) &&
                (possibleRecurrentItemPrice = clientHelper.checkRecurrentClientStateIfPossible(
                        entryDateTime,
                        client,
                        order.getRotary()
                )) != null ) {
            mCurrentPaymentType = possibleRecurrentItemPrice.getTypePrice();
        }

        return possibleRecurrentItemPrice;
    }

    /**
     * searchPeriod is the time from the window start to the search point, and rangePeriod is the
     * time left from the search point to now, both in seconds.
     */
    private ItemPrice getCurrentPrice(DateTime entryDateTime,
                                      DateTime priceStarDateTime,
                                      DateTime currentDateTime,
                                      List<ItemPrice> itemPriceList) {

        ItemPrice currentItemPrice = null;
        Long searchPeriod = (entryDateTime.getMillis() - priceStarDateTime.getMillis()) / 1000;
        Long rangePeriod = (currentDateTime.getMillis() - entryDateTime.getMillis()) / 1000;
        Long currentPeriod = Long.MAX_VALUE;
        Long currentExceededPeriod = Long.MAX_VALUE;
        Long currentSincePeriod = Long.MAX_VALUE;
        List<ItemPrice> sinceItemPriceList = new ArrayList<>();
        List<ItemPrice> currentSinceItemPriceList = new ArrayList<>();

        try {
            for ( ItemPrice itemPrice : itemPriceList ) {
                // Items with since 0 always pass. Other items pass only once the search point is
                // at least since seconds into the window.
                if ( itemPrice.getSince() != 0 ) {
                    if ( itemPrice.getSince() <= searchPeriod )
                        sinceItemPriceList.add(itemPrice);
                } else
                    sinceItemPriceList.add(itemPrice);
            }

            // Keeps the items whose since value lies closest below searchPeriod, with ties kept
            // together. Example: since values 3600 and 7200 at searchPeriod 8000 give differences
            // of 4400 and 800, so only the 7200 items stay.
            for ( ItemPrice itemPrice : sinceItemPriceList ) {
                if ( itemPrice.getSince()!= 0 ) {
                    Long sinceDiff = searchPeriod - itemPrice.getSince();
                    if (sinceDiff <= currentSincePeriod) {
                        if (!sinceDiff.equals(currentSincePeriod))
                            currentSinceItemPriceList.clear();
                        currentSinceItemPriceList.add(itemPrice);
                        currentSincePeriod = sinceDiff;
                    }
                }
            }

            // The since-0 items are used only when no since-based item passed; when one passed,
            // the since-0 items are left out.
            if ( currentSinceItemPriceList.size() == 0 )
                currentSinceItemPriceList = sinceItemPriceList;

            // Prefers the item whose period covers the time left with the least excess; when none
            // covers it, the longest period is kept. Example: periods 3600, 7200 and 86400 with
            // 5000 s left pick 7200, and with 100000 s left pick 86400. On equal distances the
            // later item wins.
            for ( ItemPrice itemPrice : currentSinceItemPriceList ) {
                if (rangePeriod <= itemPrice.getPeriod() && itemPrice.getPeriod() - rangePeriod <= currentPeriod) {
                    currentPeriod = itemPrice.getPeriod() - rangePeriod;
                    currentItemPrice = itemPrice;
                } else if (rangePeriod > itemPrice.getPeriod() && rangePeriod - itemPrice.getPeriod() <= currentExceededPeriod) {
                    if (currentItemPrice == null || rangePeriod > currentItemPrice.getPeriod()) {
                        currentExceededPeriod = rangePeriod - itemPrice.getPeriod();
                        currentItemPrice = itemPrice;
                    }
                }
            }

        } catch (Exception e) {
            // On an error, the item chosen so far, or null, is returned.
            e.printStackTrace();
        }

        return currentItemPrice;
    }

    /**
     * Finds the special price whose weekday and time band contain the search point and prices that
     * band's part of the stay as one ItemPrice through loopingCurrentSpecialPrice. The first match
     * ends the loop, so list order decides between overlapping bands.
     */
    private ItemPrice getCurrentSpecialPrice(List<SpecialPrice> specialPriceList,
                                             DateTime priceStarDateTime,
                                             DateTime currentDateTime,
                                             DateTime entryDateTime) {

        ItemPrice currentSpecialPrice = null;
        List<ItemPrice> itemPriceList;
        SpecialPrice specialPriceByDay = null;

        if ( specialPriceList.size() > 0 ) {

            Integer currentDayOfWeek = entryDateTime.getDayOfWeek();
            Time currentTime = DateTimeUtil.getTimeOfDay(entryDateTime);

            for ( SpecialPrice specialPrice : specialPriceList ) {

                // Holds the entry being tested, so after a break it is the matched one, and its id
                // is copied onto the result.
                specialPriceByDay = specialPrice;

                String weekDaysContinuous = specialPrice.getWeekDays();
                String weekDaysBroken = specialPrice.getWeekDaysBroken();
                // The item prices of each entry tested are loaded from the database, keyed by its
                // type and description.
                itemPriceList = getSpecialPriceListByType(specialPrice.getTypePrice(), specialPrice.getDescription());

                // dias em que a faixa começa no próprio dia
                if ( weekDaysContinuous.contains(currentDayOfWeek.toString())) {

                    // The day strings are searched for the Joda day number as text, from 1 for
                    // Monday to 7 for Sunday. A band whose start is not before its end runs until
                    // 23:59:59 on its starting day.
                    Time weekEndTime = specialPrice.getEndTime();
                    if ( specialPrice.getStartTime().compareTo(specialPrice.getEndTime()) >= 0 )
                        weekEndTime = MIDNIGHT_TIME;

                    // A start and an end both at 00:00:00 mean the whole day, which matches at any
                    // time.
                    if ( specialPrice.getStartTime().equals(ZERO_TIME) && specialPrice.getEndTime().equals(ZERO_TIME) ) {
                        currentSpecialPrice = loopingCurrentSpecialPrice(
                                itemPriceList,
                                priceStarDateTime,
                                currentDateTime,
                                entryDateTime,
                                specialPrice
                        );
                        break;
                    }

                    // The bounds are exclusive, so a search point exactly at the start or end time
                    // does not match.
                    if ( specialPrice.getStartTime().before(currentTime) &&
                            weekEndTime.after(currentTime) ) {
                        currentSpecialPrice = loopingCurrentSpecialPrice(
                                itemPriceList,
                                priceStarDateTime,
                                currentDateTime,
                                entryDateTime,
                                specialPrice
                        );
                        break;
                    }
                }

                // dias com a parte da faixa após a meia-noite
                if ( weekDaysBroken.contains(currentDayOfWeek.toString()) ) {

                    // On these days only the part from midnight to the end time counts, again with
                    // exclusive bounds. This check also runs when the day is listed in weekDays
                    // but nothing matched there.
                    if ( ZERO_TIME.before(currentTime) && specialPrice.getEndTime().after(currentTime) ) {
                        currentSpecialPrice =loopingCurrentSpecialPrice(
                                itemPriceList,
                                priceStarDateTime,
                                currentDateTime,
                                entryDateTime,
                                specialPrice
                        );
                        break;
                    }
                }
            }

        }

        if ( currentSpecialPrice != null && specialPriceByDay != null )
            currentSpecialPrice.setSpecialPriceId(specialPriceByDay.getSpecialPriceId());

        return currentSpecialPrice;
    }

    /**
     * Matches like getCurrentSpecialPrice but does not price the stay. It returns an item with the
     * band's maximum value, period 0, and the start and end of the matched part, which the main
     * loop uses only to find a band and its start time. Here the after-midnight part is tested
     * only when the day is not in weekDays.
     */
    private ItemPrice getLastCurrentSpecialPrice(List<SpecialPrice> specialPriceList,
                                                 DateTime entryDateTime) {

        ItemPrice currentSpecialPrice = null;
        SpecialPrice specialPriceByDay = null;

        if ( specialPriceList.size() > 0 ) {

            Integer lastDateTimeDayOfWeek = entryDateTime.getDayOfWeek();
            Time lastTime = DateTimeUtil.getTimeOfDay(entryDateTime);

            for ( SpecialPrice specialPrice : specialPriceList ) {

                specialPriceByDay = specialPrice;

                String weekDaysContinuous = specialPrice.getWeekDays();
                String weekDaysBroken = specialPrice.getWeekDaysBroken();


                // dias em que a faixa começa no próprio dia
                if ( weekDaysContinuous.contains(lastDateTimeDayOfWeek.toString()) ) {

                    // A band whose start is not before its end is cut at 23:59:59 for this day's
                    // part.
                    Time weekEndTime = specialPrice.getEndTime();
                    if ( specialPrice.getStartTime().compareTo(specialPrice.getEndTime()) >= 0 )
                        weekEndTime = MIDNIGHT_TIME;

                    if ( specialPrice.getStartTime().equals(ZERO_TIME) && specialPrice.getEndTime().equals(ZERO_TIME) ) {
                        // The whole-day band is reported as running from 00:00:00 to 23:59:59.
                        currentSpecialPrice = new ItemPrice(
                                0,
                                specialPrice.getMaximumValue(),
                                0L,
                                0L,
                                ZERO_TIME.toString(),
                                MIDNIGHT_TIME.toString(),
                                specialPrice.getTypePrice()
                        );
                        break;
                    }

                    if ( specialPrice.getStartTime().before(lastTime) &&
                            weekEndTime.after(lastTime) ) {
                        currentSpecialPrice = new ItemPrice(
                                0,
                                specialPrice.getMaximumValue(),
                                0L,
                                0L,
                                specialPrice.getStartTime().toString(),
                                weekEndTime.toString(),
                                specialPrice.getTypePrice()
                        );
                        break;
                    }
                }

                // dias com a parte da faixa após a meia-noite
                else if ( weekDaysBroken.contains(lastDateTimeDayOfWeek.toString()) ) {

                    // The part after midnight is reported as running from 00:00:00 to the band's
                    // end time.
                    if ( ZERO_TIME.before(lastTime) && specialPrice.getEndTime().after(lastTime) ) {
                        currentSpecialPrice =new ItemPrice(
                                0,
                                specialPrice.getMaximumValue(),
                                0L,
                                0L,
                                ZERO_TIME.toString(),
                                specialPrice.getEndTime().toString(),
                                specialPrice.getTypePrice()
                        );
                        break;
                    }
                }
            }

        }

        if ( currentSpecialPrice != null && specialPriceByDay != null )
            currentSpecialPrice.setSpecialPriceId(specialPriceByDay.getSpecialPriceId());

        return currentSpecialPrice;
    }

    /**
     * Prices the stay inside one special band as a single step. Its price is the band total, and
     * its period runs from the window start to the window end plus one second; the caller steps by
     * that period.
     */
    private ItemPrice loopingCurrentSpecialPrice(List<ItemPrice> itemPriceList,
                                                 DateTime priceStarDateTime,
                                                 DateTime currentDateTime,
                                                 DateTime entryDateTime,
                                                 SpecialPrice specialPrice) {

        ItemPrice currentItemPrice;
        DateTime searchDateTime;
        DateTime currentDate;
        Time specialStartTime = ZERO_TIME;
        Time specialEndTime = MIDNIGHT_TIME;
        Time lastDateTimeTime = DateTimeUtil.getTimeOfDay(entryDateTime);
        Double rangeTotalPrice = 0.0;
        Long searchPeriod;
        Long rangePeriod;

        // When both times are 00:00:00 the defaults stay in place, meaning the whole day.
        if ( !specialPrice.getStartTime().equals(ZERO_TIME) ||
                !specialPrice.getEndTime().equals(ZERO_TIME) ) {
            specialStartTime = specialPrice.getStartTime();
            specialEndTime = specialPrice.getEndTime();
        }

        searchDateTime = new DateTime(entryDateTime);
        // For a band that crosses midnight, a search point between 00:00 and the band's end
        // belongs to the band that started the day before. Example: a 22:00–06:00 band with the
        // search at 03:00 gives a window start of 22:00 on the previous day.
        if ( specialStartTime.compareTo(specialEndTime) >= 0 &&
                lastDateTimeTime.after(ZERO_TIME) && lastDateTimeTime.before(specialEndTime) )
            searchDateTime = searchDateTime.minusDays(1);
        searchDateTime = searchDateTime.withTime(specialStartTime.getHours(),
                specialStartTime.getMinutes(), specialStartTime.getSeconds(), 0);

        // The window starts no earlier than the caller's price start. When it starts later, the
        // price start moves with it, so the periods below count from the window start.
        if ( searchDateTime.isBefore(priceStarDateTime) )
            searchDateTime = new DateTime(priceStarDateTime);
        else
            priceStarDateTime = new DateTime(searchDateTime);

        currentDate = new DateTime(entryDateTime);
        // A crossing band entered after its start time ends the next day; for example, a
        // 22:00–06:00 band entered at 23:00 ends at 06:00 the following day. The window is then
        // cut so it never ends after now.
        if ( specialStartTime.compareTo(specialEndTime) >= 0 &&
                lastDateTimeTime.after(specialStartTime) && lastDateTimeTime.before(MIDNIGHT_TIME) )
            currentDate = currentDate.plusDays(1);
        currentDate = currentDate.withTime(specialEndTime.getHours(),
                specialEndTime.getMinutes(), specialEndTime.getSeconds(), 0);

        if ( currentDate.isAfter(currentDateTime) )
            currentDate = new DateTime(currentDateTime);

        if ( itemPriceList.size() > 0 ) {

            // The same stepping as the main loop, but with the window end standing in for now. It
            // stops early when no item matches.
            while ( searchDateTime.isBefore(currentDate) && mKeepAlive ) {

                currentItemPrice = getCurrentPrice(
                        searchDateTime,
                        priceStarDateTime,
                        currentDate,
                        itemPriceList
                );

                if ( currentItemPrice != null ) {

                    // Measured before the step advances, so the first pass sees 0, and any
                    // positive tolerance applies from the window start.
                    searchPeriod = (searchDateTime.getMillis() - priceStarDateTime.getMillis()) / 1000;

                    if ( currentItemPrice.getPeriod() > 0 ) {
                        searchDateTime = searchDateTime.plusSeconds(currentItemPrice.getPeriod().intValue());
                    } else {
                        // A period-0 item moves the search to its end time, without the extra
                        // second the main loop adds.
                        if (currentItemPrice.getStartTime().after(currentItemPrice.getEndTime())) {
                            searchDateTime = searchDateTime.plusDays(1);
                        }
                        searchDateTime = searchDateTime
                                .withTime(currentItemPrice.getEndTime().getHours(),
                                        currentItemPrice.getEndTime().getMinutes(),
                                        currentItemPrice.getEndTime().getSeconds(), 0);
                    }

                    rangeTotalPrice = rangeTotalPrice + currentItemPrice.getPrice();

                    // Example: a tolerance of 600 on the first pass zeroes the total and moves the
                    // search to the window start + 601 s. A window shorter than that ends with a
                    // price of 0.
                    if ( specialPrice.getTolerance() > 0 && specialPrice.getTolerance() >= searchPeriod ) {

                        searchDateTime = priceStarDateTime.plusSeconds(specialPrice.getTolerance().intValue() + ONE_SECOND.intValue());
                        rangeTotalPrice = 0.0;

                    } else if ( specialPrice.getMaximumValue() > 0 ) {

                        // The band's maximum value caps the whole window total, with no slicing as
                        // in the main loop.
                        if (specialPrice.getMaximumValue() <= rangeTotalPrice) {
                            rangeTotalPrice = specialPrice.getMaximumValue();
                        }
                    }
                } else
                    searchDateTime = currentDate;
            }

            // The extra second makes the period reach one second past the window end.
            rangePeriod = ((currentDate.getMillis() - priceStarDateTime.getMillis()) / 1000) + ONE_SECOND;
            currentItemPrice = new ItemPrice(
                    0,
                    rangeTotalPrice,
                    rangePeriod,
                    0L,
                    specialStartTime.toString(),
                    specialEndTime.toString(),
                    specialPrice.getTypePrice()
            );

        } else {

            // With no item prices, the band charges its maximum value as a flat amount for the
            // window.
            rangePeriod = ((currentDate.getMillis() - priceStarDateTime.getMillis()) / 1000) + ONE_SECOND;
            currentItemPrice = new ItemPrice(
                    0,
                    specialPrice.getMaximumValue(),
                    rangePeriod,
                    0L,
                    specialStartTime.toString(),
                    specialEndTime.toString(),
                    specialPrice.getTypePrice()
            );

        }

        return currentItemPrice;
    }

    /**
     * Returns the first Price row of the type, or null when there is none, because get(0) on an
     * empty result throws and the error is swallowed.
     */
    private Price getPriceByType(String typePrice) {
        Price price = null;
        try {
            price = mDbHelper.getPriceDao().queryForEq("typePrice", typePrice).get(0);
        } catch (Exception ignored) {
            // Do Nothing
        }
        return price;
    }

    private List<ItemPrice> getPriceListByType(String typePrice) {
        List<ItemPrice> itemPriceList = new ArrayList<>();
        try {
            // On a query error the empty list stays, so regular pricing then finds no match.
            itemPriceList = mDbHelper.getItemPriceDao().queryBuilder().where().eq("typePrice", typePrice).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemPriceList;
    }

    private List<SpecialPrice> getSpecialListByType(String typePrice) {
        List<SpecialPrice> specialPrices = new ArrayList<>();
        try {
            // Sorted by compulsory descending, so compulsory bands come first and win the
            // first-match search.
            specialPrices = mDbHelper.getSpecialPriceDao().queryBuilder()
                    .orderBy("compulsory", false).where().eq("typePrice", typePrice).query();
        } catch (Exception e) {
            // Do Nothing
        }
        return specialPrices;
    }

    private List<SpecialPrice> getNotMandatorySpecialListByType(String typePrice) {
        List<SpecialPrice> specialPrices = new ArrayList<>();
        try {
            // Keeps only the rows of the type whose compulsory column is 0.
            specialPrices = mDbHelper.getSpecialPriceDao().queryBuilder()
                    .where().eq("typePrice", typePrice).and().eq("compulsory", 0)
                    .query();
        } catch (Exception e) {
            // Do Nothing
        }
        return specialPrices;
    }

    private List<ItemPrice> getSpecialPriceListByType(String typePrice, String description) {
        List<ItemPrice> itemPriceList = new ArrayList<>();
        try {
            // Columns are read by position as period, since and price, and each row gets all-day
            // times, so only period and since decide its choice.
            GenericRawResults<ItemPrice> rawResults = mDbHelper.getItemSpecialPriceDao().queryRaw(
                    " select period, since, price from items_special_price " +
                            "where typePrice = ? and description = ?",
                    (columnNames, resultColumns) -> {
                        return new ItemPrice(
                                0,
                                Double.valueOf(resultColumns[2]),
                                Long.valueOf(resultColumns[0]),
                                Long.valueOf(resultColumns[1]),
                                "00:00:00",
                                "23:59:59",
                                typePrice
                        );
                    }, typePrice, description
            );

            itemPriceList = rawResults.getResults();
        } catch (Exception e) {
            // Do Nothing
        }
        return itemPriceList;
    }

}
