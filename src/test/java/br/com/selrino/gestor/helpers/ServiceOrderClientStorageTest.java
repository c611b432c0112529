/*
 * Stores one recurring client with two plates, two cards and a single vacancy through
 * SyncHelper.processClientSyncData, then reads it back and edits it through ClientHelper. The
 * second test runs both plates through ServiceOrderHelper: create builds an order,
 * connectCodeToNewServiceOrderAndPersist links a card and stores it, and pay closes it with a
 * transaction. The vacancy decides which plate is charged as rotary. Both tests start from
 * storeServerClient, and cleanup is left to TestSupport.tearDown.
 */
package br.com.selrino.gestor.helpers;

import android.content.Context;
import android.os.Vibrator;

import br.com.selrino.gestor.TestSupport;
import br.com.selrino.gestor.app.App;
import br.com.selrino.gestor.dbhelper.DatabaseHelper;
import br.com.selrino.gestor.enums.EnumContract;
import br.com.selrino.gestor.enums.EnumOperationSituation;
import br.com.selrino.gestor.model.Category;
import br.com.selrino.gestor.model.Client;
import br.com.selrino.gestor.model.PaymentMethod;
import br.com.selrino.gestor.model.Service;
import br.com.selrino.gestor.model.ServiceOrder;
import br.com.selrino.gestor.model.Transaction;
import br.com.selrino.gestor.model.dto.sync.ClientSyncData;
import br.com.selrino.gestor.sharedpreferences.CurrentUserSharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A monthly client arriving from the server and its vehicles entering and leaving the yard,
 * written and read back through DatabaseHelper by the app's own helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderClientStorageTest {

    /**
     * Only Expose fields are read, and the lenient parser accepts the unquoted keys and single
     * quotes below.
     */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private DatabaseHelper mDb;
    private ClientHelper mClientHelper;
    private ServiceOrderHelper mServiceOrderHelper;
    private CurrentUserSharedPreferences mPreferences;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mDb = App.getDbHelper(context);
        mClientHelper = new ClientHelper(mDb);
        // The Vibrator comes from the Robolectric context's system services.
        mServiceOrderHelper = new ServiceOrderHelper(mDb, new SettingsHelper(context), null,
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));
        mPreferences = new CurrentUserSharedPreferences(context);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown();
    }

    @Test
    public void monthlyClientFromServerIsStoredAndFound() throws Exception {
        storeServerClient();

        Client client = mClientHelper.getClientById("C1");
        assertEquals("Maria", client.getName());
        assertEquals(2, client.getVehiclesList().size());
        // Lookup by either stored plate leads back to client C1.
        assertEquals("C1", mClientHelper.searchClientByPlate("XYZ9K87").getClientId());
        // clientTypeId 2 in the sync data places Maria among the recurring clients and not the
        // rotary ones.
        assertEquals(1, mClientHelper.getAllRecurringClients().size());
        assertEquals(0, mClientHelper.getAllRotaryClients().size());
        // Exactly one vehicle row for this plate, so storing the sync did not duplicate it.
        assertEquals(1, mDb.getVehicleDao().queryForEq("plate", "ABC1D23").size());

        client.setName("Maria Souza");
        // A local edit leaves the row with synced 0, marking the change as not yet sent.
        mClientHelper.updateClient(client);
        Client edited = mClientHelper.getClientById("C1");
        assertEquals("Maria Souza", edited.getName());
        assertEquals(0, (int) edited.getSynced());
    }

    @Test
    public void clientVehiclesEnterUsingItsVacancyAndLeavePaid() throws Exception {
        storeServerClient();
        Client client = mClientHelper.getClientById("C1");
        VehicleHelper vehicleHelper = new VehicleHelper(mDb);

        // The values go in the order VehicleEntryPresenter passes them.
        ServiceOrder first = mServiceOrderHelper.create("ABC1D23", "Carro", "{}", "Gol", "Prata",
                new ArrayList<>(Arrays.asList(new Service(1, "Lavagem", 10.0))), client, 0, vehicleHelper, "000001", 7);
        assertNotNull(mServiceOrderHelper.connectCodeToNewServiceOrderAndPersist(first, mClientHelper, "11",
                mPreferences, "3", true));
        ServiceOrder second = mServiceOrderHelper.create("XYZ9K87", "Carro", "{}", "Uno", "Azul",
                new ArrayList<>(), client, 0, vehicleHelper, "000002", 7);
        assertNotNull(mServiceOrderHelper.connectCodeToNewServiceOrderAndPersist(second, mClientHelper, "12",
                mPreferences, "3", true));

        ServiceOrder stored = mServiceOrderHelper.getById(first.getServiceOrderId());
        assertEquals("ABC1D23", stored.getPlate());
        assertEquals("Gol", stored.getVehicleModel());
        assertEquals("Prata", stored.getVehicleColor());
        assertEquals("Lavagem", stored.getServicesList().get(0).getDescription());
        // The order takes the ROTARY_CLIENTS contract because it was created with a client.
        assertEquals(EnumContract.ROTARY_CLIENTS, stored.getContractEnum());
        assertEquals(EnumOperationSituation.IN, stored.getSituationEnum());
        // One vacancy: the first vehicle takes it, the second is charged as rotary.
        assertEquals(0, stored.getRotary());
        assertEquals(1, mServiceOrderHelper.getById(second.getServiceOrderId()).getRotary());
        assertEquals(2, mServiceOrderHelper.countVehiclesOn());
        // The partial plate 'ABC1D' finds only the first order.
        assertEquals(1, mServiceOrderHelper.searchPendingByPlate("ABC1D").size());

        // The parking category row is created before paying. The payment method is only parsed,
        // never stored.
        mDb.getCategoryDao().create(GSON.fromJson(
                "{categoryId:1,categoryName:'Estacionamento',transactionTypeId:1,categorySourceId:1}", Category.class));
        PaymentMethod money = GSON.fromJson("{establishmentPaymentMethodId:1,paymentMethodName:'Dinheiro',"
                + "primitivePaymentMethodId:1,accountId:1}", PaymentMethod.class);
        // 25 of parking plus 10 of services gives the 35 asserted on the transaction.
        stored.setAmount(25.0);
        stored.setAmountServices(10.0);
        TransactionHelper transactionHelper = new TransactionHelper(mDb, new FinancialHelper(mDb));
        mServiceOrderHelper.pay(stored, money, "Maria", "", transactionHelper, "3", 7, null, false);

        ServiceOrder paid = mServiceOrderHelper.getById(first.getServiceOrderId());
        assertTrue(paid.isOut());
        assertEquals(1, mServiceOrderHelper.countVehiclesOn());
        assertEquals(first.getServiceOrderId(), mServiceOrderHelper.getPaid().get(0).getServiceOrderId());
        // The order keeps the id of the transaction that paid it, and the transaction points back
        // through sourceId.
        Transaction transaction = transactionHelper.getById(paid.getTransactionId());
        assertEquals(35.0, transaction.getAmount(), 0.001);
        assertEquals(first.getServiceOrderId(), transaction.getSourceId());
    }

    /**
     * One sync entry with createUpdate 1 wraps the full client, including its cards and vehicles,
     * in the shape processClientSyncData takes.
     */
    private void storeServerClient() {
        ClientSyncData sync = GSON.fromJson("{clientId:'C1',createUpdate:1,client:{clientId:'C1',name:'Maria',"
                + "clientTypeId:2,vacancies:1,documentId:'12345678909',documentIdType:1,cards:['11','12'],"
                + "vehicles:[{plate:'ABC1D23',vehicleModel:'Gol',vehicleColor:'Prata'},"
                + "{plate:'XYZ9K87',vehicleModel:'Uno',vehicleColor:'Azul'}]}}", ClientSyncData.class);
        new SyncHelper(mDb).processClientSyncData(new ArrayList<>(Arrays.asList(sync)));
    }
}
