// Stands in for the app's own backend (and the ViaCep lookup): it is no part of the app.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the contract of docs/api.md on 127.0.0.1: the app API under /api/ and ViaCep under
 * /viacep/. Its state lives in memory, seeded from one JSON data file; every synced record carries
 * in "lastSync" the server stamp of its last change, and a sync answers the records changed after
 * the lastSync the app sends.
 */
public class StandInServer {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final ZoneId ZONE = ZoneId.of("America/Sao_Paulo");
    /** Synced record kinds: list key, upload field, key of the record in a change entry, id fields. */
    private static final String[] SERVICE_ORDERS = {"serviceOrders", "arrayServiceOrders", "serviceOrder", "serviceOrderId"};
    private static final String[] TRANSACTIONS = {"transactions", "arrayTransactions", "transaction", "transactionId"};
    private static final String[][] KINDS = {SERVICE_ORDERS, TRANSACTIONS,
            {"clients", "arrayClients", "client", "clientId"},
            {"invoices", "arrayInvoices", "invoice", "clientId", "invoiceDateTime"},
            {"reservations", "arrayReservations", "reservation", "reservationId"}};
    private static final String[] SETTINGS = {"establishmentSetting", "accounts", "paymentMethods", "prices",
            "categories", "costCenters", "cards", "services"};

    private final Gson gson = new Gson();
    private final JsonObject db;
    private final JsonArray sessions = new JsonArray();
    private final JsonArray cashiers = new JsonArray();
    private final JsonArray reports = new JsonArray();
    private final Map<String, Integer> recoveryCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private LocalDateTime lastStamp;

    private interface Handler {
        JsonObject handle(List<String> path, Map<String, String> form) throws ApiError;
    }

    private record Route(String method, Pattern path, Handler handler) {}

    private static class ApiError extends Exception {
        final int status;
        final String code;

        ApiError(int status, String code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    private StandInServer(int port, Path data) throws IOException {
        try (Reader reader = Files.newBufferedReader(data)) {
            db = new JsonParser().parse(reader).getAsJsonObject();
        }
        String seeded = tick();
        for (Map.Entry<String, JsonElement> est : db.getAsJsonObject("establishmentData").entrySet()) {
            for (String[] kind : KINDS) {
                for (JsonElement e : est.getValue().getAsJsonObject().getAsJsonArray(kind[0])) {
                    e.getAsJsonObject().addProperty("lastSync", seeded);
                }
            }
        }
        api("POST", "user/login", this::login);
        api("POST", "user/password-recovery", this::requestRecovery);
        api("POST", "user/password-recovery/reset", this::resetPassword);
        api("POST", "user/([^/]+)/password", this::changePassword);
        api("POST", "user/([^/]+)/session", this::session);
        api("POST", "([^/]+)/establishment/([^/]+)/cashiers/new", this::openCashier);
        api("POST", "([^/]+)/establishment/([^/]+)/cashiers/([^/]+)/close", this::closeCashier);
        api("POST", "([^/]+)/cards/new", this::newCard);
        api("GET", "([^/]+)/establishment/([^/]+)/plates", this::plates);
        api("GET", "([^/]+)/establishment/([^/]+)/reservations/protocol/([^/]+)", this::reservation);
        api("POST", "debugs/send/([^/]+)/([^/]+)", this::debugReport);
        api("POST", "([^/]+)/establishment/([^/]+)/serviceorders/sync", this::syncServiceOrder);
        api("POST", "([^/]+)/establishment/([^/]+)/serviceorders/receipt/send", this::serviceOrderReceipt);
        api("POST", "([^/]+)/establishment/([^/]+)/clients/([^/]+)/invoices/([^/]+)/send", this::invoiceReceipt);
        api("GET", "([^/]+)/establishment/([^/]+)/sync/initial/([^/]+)", this::initialSync);
        api("GET", "([^/]+)/establishment/([^/]+)/sync/manual", (p, f) -> ok(syncData(place(p))));
        api("POST", "([^/]+)/establishment/([^/]+)/sync/automatic", this::automaticSync);
        api("GET", "([^/]+)/migration", this::migration);
        routes.add(new Route("GET", Pattern.compile("/viacep/ws/([^/]+)/json/?"), this::viaCep));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port with the state seeded from the data file. */
    public static StandInServer start(int port, Path data) throws IOException {
        StandInServer server = new StandInServer(port, data);
        server.http.start();
        System.out.println("StandInServer listening on http://127.0.0.1:" + server.http.getAddress().getPort() + "/");
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Arguments: [port [data file]], by default 18080 and stubs/server/data.json. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json"));
    }

    // ---------------------------------------------------------------- users (E1-E5)

    private JsonObject login(List<String> p, Map<String, String> f) throws ApiError {
        String email = required(f, "email").trim();
        String password = required(f, "password");
        JsonObject user = null;
        for (JsonElement e : db.getAsJsonArray("users")) {
            if (str(e, "email").equalsIgnoreCase(email)) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null) {
            throw new ApiError(404, "user_not_found", "Usuário não encontrado.");
        }
        if (!str(user, "password").equals(password)) {
            throw new ApiError(401, "wrong_password", "Senha incorreta.");
        }
        user.addProperty("accessToken", UUID.randomUUID().toString());
        int userId = num(user, "userId");
        JsonArray establishments = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("establishments")) {
            establishments.add(establishment(id.getAsInt()));
        }
        JsonObject session = null;
        for (JsonElement e : sessions) {
            if (num(e, "userId") == userId && !e.getAsJsonObject().has("endDateTime")) {
                session = e.getAsJsonObject();
            }
        }
        JsonObject data = new JsonObject();
        data.add("user", publicUser(user));
        data.add("establishments", establishments);
        int establishmentId = session != null ? num(session, "establishmentId")
                : establishments.size() == 1 ? num(establishments.get(0), "establishmentId") : 0;
        if (session != null) {
            data.add("session", session);
            data.add("cashier", cashier(userId, establishmentId, true));
        }
        if (establishmentId != 0) {
            data.addProperty("cashReserve", cashReserve(establishmentId));
        }
        return ok(data);
    }

    private JsonObject requestRecovery(List<String> p, Map<String, String> f) throws ApiError {
        String email = required(f, "email").trim();
        for (JsonElement e : db.getAsJsonArray("users")) {
            if (str(e, "email").equalsIgnoreCase(email)) {
                String code = String.format("%06d", random.nextInt(1_000_000));
                recoveryCodes.put(code, num(e, "userId"));
                // No e-mail can be sent from here: the code goes to the console instead.
                System.out.println("[e-mail] código de recuperação de senha para " + email + ": " + code);
                return message("Código enviado com sucesso para " + email + ".");
            }
        }
        throw new ApiError(404, "user_not_found", "Usuário não encontrado.");
    }

    private JsonObject resetPassword(List<String> p, Map<String, String> f) throws ApiError {
        String code = required(f, "code").trim();
        String password = newPassword(f);
        Integer userId = recoveryCodes.remove(code);
        if (userId == null) {
            throw bad("Código inválido.");
        }
        find(db.getAsJsonArray("users"), "userId", userId).addProperty("password", password);
        return message("Senha alterada com sucesso.");
    }

    private JsonObject changePassword(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject user = user(p.get(0));
        String current = required(f, "currentPassword");
        String password = newPassword(f);
        if (!str(user, "password").equals(current)) {
            throw new ApiError(401, "wrong_password", "Senha atual incorreta.");
        }
        user.addProperty("password", password);
        return message("Senha alterada com sucesso.");
    }

    /** E5/E6: the same path opens (mode=open) or closes (mode=close) a session. */
    private JsonObject session(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject user = user(p.get(0));
        int userId = num(user, "userId");
        int establishmentId = integer(required(f, "establishmentId"), "establishmentId");
        JsonObject est = place(user, establishmentId);
        String mode = required(f, "mode");
        JsonObject data = new JsonObject();
        if (mode.equals("open")) {
            JsonObject session = null;
            for (JsonElement e : sessions) {
                if (num(e, "userId") == userId && num(e, "establishmentId") == establishmentId
                        && !e.getAsJsonObject().has("endDateTime")) {
                    session = e.getAsJsonObject();
                }
            }
            if (session == null) {
                session = new JsonObject();
                session.addProperty("sessionId", nextId(sessions, "sessionId"));
                session.addProperty("startDateTime", LocalDateTime.now(ZONE).format(FORMAT));
                session.addProperty("userId", userId);
                session.addProperty("establishmentId", establishmentId);
                sessions.add(session);
            }
            data.add("session", session);
            data.add("cashier", cashier(userId, establishmentId, true));
            data.addProperty("cashReserve", cashReserve(establishmentId));
        } else if (mode.equals("close")) {
            JsonObject session = session(user, establishmentId, required(f, "sessionId"));
            storeUploads(est, f, tick());
            counters(user, f);
            session.addProperty("endDateTime", LocalDateTime.now(ZONE).format(FORMAT));
            data.add("session", session);
        } else {
            throw bad("Modo inválido: " + mode + ".");
        }
        return ok(data);
    }

    // ---------------------------------------------------------------- cashier, cards, plates, reservations (E7-E12)

    private JsonObject openCashier(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject user = user(p.get(0));
        int userId = num(user, "userId");
        int establishmentId = integer(p.get(1), "establishmentId");
        JsonObject est = place(user, establishmentId);
        double amount = decimal(required(f, "openingAmount"), "openingAmount");
        if (cashier(userId, establishmentId, true) != null) {
            throw new ApiError(409, "cashier_open", "Já existe um caixa aberto para este usuário.");
        }
        JsonObject account = find(est.getAsJsonArray("accounts"), "accountTypeId", 1);
        if (account == null) {
            throw new ApiError(409, "no_cashier_account", "O estabelecimento não tem conta caixa.");
        }
        String now = LocalDateTime.now(ZONE).format(FORMAT);
        int cashierId = nextId(cashiers, "cashierId");
        JsonObject cashier = new JsonObject();
        cashier.addProperty("cashierId", cashierId);
        cashier.addProperty("totalAmount", 0);
        cashier.addProperty("automaticClosing", 0);
        cashier.addProperty("openingDateTime", now);
        cashier.addProperty("closingUserId", 0);
        cashier.addProperty("accountId", num(account, "accountId"));
        cashier.addProperty("userId", userId);
        cashier.addProperty("status", 0);
        cashier.addProperty("establishmentId", establishmentId);
        cashiers.add(cashier);
        // The opening amount enters the cashier account as a confirmed cash receipt.
        JsonObject opening = new JsonObject();
        opening.addProperty("transactionId", "" + userId + cashierId + now.replaceAll("\\D", "") + "0");
        opening.addProperty("description", "Abertura de caixa");
        opening.addProperty("amount", amount);
        for (String field : new String[]{"transactionDateTime", "paymentDateTime", "confirmationDateTime", "previsionDateTime"}) {
            opening.addProperty(field, now);
        }
        opening.addProperty("status", 1);
        opening.addProperty("categoryId", idOf(find(est.getAsJsonArray("categories"), "categorySourceId", 6), "categoryId"));
        opening.addProperty("accountId", num(account, "accountId"));
        opening.addProperty("paymentMethodId", idOf(find(est.getAsJsonArray("paymentMethods"), "primitivePaymentMethodId", 1),
                "establishmentPaymentMethodId"));
        opening.addProperty("situationId", 2);
        opening.addProperty("userId", userId);
        opening.addProperty("cashierId", cashierId);
        store(est, TRANSACTIONS, opening, tick());
        cashier.addProperty("openingTransactionId", str(opening, "transactionId"));
        cashier.add("openingTransaction", opening);
        return ok(cashier);
    }

    private JsonObject closeCashier(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject user = user(p.get(0));
        int establishmentId = integer(p.get(1), "establishmentId");
        JsonObject est = place(user, establishmentId);
        JsonObject cashier = find(cashiers, "cashierId", integer(p.get(2), "cashierId"));
        if (cashier == null || num(cashier, "userId") != num(user, "userId")
                || num(cashier, "establishmentId") != establishmentId) {
            throw new ApiError(404, "cashier_not_found", "Caixa não encontrado.");
        }
        if (num(cashier, "status") == 1) {
            throw new ApiError(409, "cashier_closed", "Este caixa já está fechado.");
        }
        int accountId = integer(required(f, "accountId"), "accountId");
        if (find(est.getAsJsonArray("accounts"), "accountId", accountId) == null) {
            throw bad("Conta não encontrada.");
        }
        JsonElement printAbstract = f.getOrDefault("closingPrintAbstract", "").trim().isEmpty() ? null
                : parse(f, "closingPrintAbstract");
        if (printAbstract != null && !printAbstract.isJsonObject()) {
            throw bad("Campo closingPrintAbstract inválido.");
        }
        storeUploads(est, f, tick());
        counters(user, f);
        cashier.addProperty("closingDateTime", LocalDateTime.now(ZONE).format(FORMAT));
        cashier.addProperty("closingObservation", f.getOrDefault("closingObservation", ""));
        cashier.add("closingPrintAbstract", printAbstract);
        cashier.addProperty("closingUserId", num(user, "userId"));
        cashier.addProperty("accountId", accountId);
        cashier.addProperty("status", 1);
        JsonObject data = new JsonObject();
        data.add("cashier", cashier);
        // The lastSync sent comes back unchanged: the uploaded records stay unsynced on the device
        // until an automatic sync acknowledges them, and changes made elsewhere since then still
        // have to reach it.
        data.addProperty("lastSync", f.getOrDefault("lastSync", ""));
        return ok(data);
    }

    private JsonObject newCard(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject user = user(p.get(0));
        int cardCode = integer(required(f, "cardCode"), "cardCode");
        JsonObject est = place(user, integer(required(f, "establishmentId"), "establishmentId"));
        if (cardCode <= 0) {
            throw bad("Código de cartão inválido.");
        }
        if (find(est.getAsJsonArray("cards"), "cardCode", cardCode) != null) {
            throw new ApiError(409, "card_exists", "Cartão " + cardCode + " já cadastrado.");
        }
        JsonObject card = new JsonObject();
        card.addProperty("cardCode", cardCode);
        est.getAsJsonArray("cards").add(card);
        return ok(card);
    }

    /** The known vehicles: the plates list, then the clients' vehicles, then the service orders' ones. */
    private JsonObject plates(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject est = place(p);
        Map<String, JsonObject> vehicles = new LinkedHashMap<>();
        for (JsonElement e : est.getAsJsonArray("plates")) {
            vehicles.putIfAbsent(str(e, "plate").toUpperCase(), e.getAsJsonObject());
        }
        for (JsonElement client : est.getAsJsonArray("clients")) {
            JsonArray clientVehicles = client.getAsJsonObject().getAsJsonArray("vehicles");
            for (JsonElement e : clientVehicles != null ? clientVehicles : new JsonArray()) {
                vehicles.putIfAbsent(str(e, "plate").toUpperCase(), e.getAsJsonObject());
            }
        }
        for (JsonElement e : est.getAsJsonArray("serviceOrders")) {
            if (!str(e, "plate").isEmpty() && !vehicles.containsKey(str(e, "plate").toUpperCase())) {
                JsonObject vehicle = new JsonObject();
                for (String field : new String[]{"plate", "vehicleModel", "vehicleColor"}) {
                    vehicle.addProperty(field, str(e, field));
                }
                vehicles.put(str(e, "plate").toUpperCase(), vehicle);
            }
        }
        return ok(gson.toJsonTree(vehicles.values()));
    }

    private JsonObject reservation(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject est = place(p);
        for (JsonElement e : est.getAsJsonArray("reservations")) {
            if (str(e, "protocol").equalsIgnoreCase(p.get(2))) {
                JsonObject client = find(est.getAsJsonArray("clients"), "clientId", str(e, "clientId"));
                if (client == null) {
                    throw new ApiError(404, "client_not_found", "Cliente da reserva não encontrado.");
                }
                JsonObject data = new JsonObject();
                data.add("reservation", e);
                data.add("client", client);
                return ok(data);
            }
        }
        throw new ApiError(404, "reservation_not_found", "Reserva não encontrada.");
    }

    private JsonObject debugReport(List<String> p, Map<String, String> f) throws ApiError {
        place(p);
        JsonObject report = new JsonObject();
        report.addProperty("userId", integer(p.get(0), "userId"));
        report.addProperty("establishmentId", integer(p.get(1), "establishmentId"));
        report.addProperty("receivedAt", LocalDateTime.now(ZONE).format(FORMAT));
        report.addProperty("syncDebug", required(f, "syncDebug"));
        reports.add(report);
        System.out.println("[debug] relatório do usuário " + p.get(0) + ", " + str(report, "syncDebug").length() + " caracteres");
        return ok(null);
    }

    // ---------------------------------------------------------------- service orders, receipts, sync (E13-E19)

    private JsonObject syncServiceOrder(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject est = place(p);
        JsonArray orders = array(f, "arrayServiceOrder");
        if (orders.size() != 1) {
            throw bad("Envie exatamente uma ordem de serviço.");
        }
        JsonArray entries = new JsonArray();
        entries.add(store(est, SERVICE_ORDERS, object(orders.get(0)), tick()));
        JsonObject data = new JsonObject();
        data.add("serviceOrder", entries);
        return ok(data);
    }

    private JsonObject serviceOrderReceipt(List<String> p, Map<String, String> f) throws ApiError {
        place(p);
        String email = email(f);
        // No e-mail can be sent from here: the receipt goes to the console instead.
        System.out.println("[e-mail] recibo da OS " + f.getOrDefault("serviceOrderCode", "") + " (placa "
                + f.getOrDefault("plate", "") + ", R$ " + f.getOrDefault("amount", "") + ") para " + email);
        return ok(null);
    }

    private JsonObject invoiceReceipt(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject est = place(p);
        if (find(est.getAsJsonArray("clients"), "clientId", p.get(2)) == null) {
            throw new ApiError(404, "client_not_found", "Cliente não encontrado.");
        }
        JsonObject invoice = null;
        for (JsonElement e : est.getAsJsonArray("invoices")) {
            if (str(e, "clientId").equals(p.get(2)) && str(e, "invoiceDateTime").equals(p.get(3))) {
                invoice = e.getAsJsonObject();
            }
        }
        if (invoice == null) {
            throw new ApiError(404, "invoice_not_found", "Fatura não encontrada.");
        }
        String email = email(f);
        // As with the service-order receipt, no e-mail is sent: the receipt only goes to the
        // console, though the answer says it was sent.
        System.out.println("[e-mail] recibo da fatura " + p.get(3) + " (R$ " + str(invoice, "amount") + ") para " + email);
        return message("Recibo enviado para " + email + ".");
    }

    private JsonObject initialSync(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject user = user(p.get(0));
        JsonObject est = place(user, integer(p.get(1), "establishmentId"));
        session(user, integer(p.get(1), "establishmentId"), p.get(2));
        return ok(syncData(est));
    }

    /**
     * Stores the uploads and acknowledges each with sync=1; then sends createUpdate=1 for every
     * record changed after the app's lastSync, or newer than the lastSync of its *Local entry.
     */
    private JsonObject automaticSync(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject user = user(p.get(0));
        int establishmentId = integer(p.get(1), "establishmentId");
        JsonObject est = place(user, establishmentId);
        String since = f.getOrDefault("lastSync", "");
        String stamp = tick();
        Map<String, Map<String, JsonObject>> entries = storeUploads(est, f, stamp);
        counters(user, f);
        JsonObject data = new JsonObject();
        data.addProperty("lastSync", stamp);
        data.addProperty("appPermission", num(establishment(establishmentId), "appPermission"));
        data.add("appVersion", db.get("appVersion")); // the newest published version, or null
        for (String[] kind : KINDS) {
            Map<String, JsonObject> byId = entries.get(kind[0]);
            JsonArray list = est.getAsJsonArray(kind[0]);
            for (JsonElement e : list) {
                if (str(e, "lastSync").compareTo(since) > 0) {
                    byId.putIfAbsent(id(kind, e), entry(kind, e.getAsJsonObject(), "createUpdate"));
                }
            }
            for (JsonElement local : array(f, kind[1] + "Local")) {
                String id = id(kind, object(local));
                int i = indexOf(list, kind, id);
                if (i >= 0 && str(list.get(i), "lastSync").compareTo(str(local, "lastSync")) > 0) {
                    byId.putIfAbsent(id, entry(kind, list.get(i).getAsJsonObject(), "createUpdate"));
                }
            }
            data.add(kind[0], gson.toJsonTree(byId.values()));
        }
        JsonObject cashier = null;
        for (JsonElement e : cashiers) {
            if (num(e, "userId") == num(user, "userId") && num(e, "establishmentId") == establishmentId) {
                cashier = e.getAsJsonObject();
            }
        }
        data.add("cashier", cashier);
        return ok(data);
    }

    private JsonObject migration(List<String> p, Map<String, String> f) throws ApiError {
        JsonObject user = user(p.get(0));
        JsonArray establishments = user.getAsJsonArray("establishments");
        if (establishments.size() == 0) {
            throw new ApiError(403, "forbidden", "Usuário sem estabelecimento.");
        }
        return ok(syncData(place(user, establishments.get(0).getAsInt())));
    }

    /** The SyncData of E16/E17/E19: settings, lists and a fresh lastSync. */
    private JsonObject syncData(JsonObject est) {
        JsonObject data = new JsonObject();
        for (String key : SETTINGS) {
            data.add(key, est.get(key));
        }
        for (String[] kind : KINDS) {
            if (kind[0].equals("reservations")) {
                continue; // not part of SyncData: reservations reach the app by E11 and E18
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : est.getAsJsonArray(kind[0])) {
                list.add(output(kind, e.getAsJsonObject()));
            }
            data.add(kind[0], list);
        }
        data.addProperty("lastSync", tick());
        return data;
    }

    private JsonObject viaCep(List<String> p, Map<String, String> f) throws ApiError {
        if (!p.get(0).matches("\\d{8}")) {
            throw bad("CEP inválido.");
        }
        // Only the postcodes in the data file are known here, while ViaCep looks up any Brazilian
        // CEP, so a real CEP missing from the file gets the {"erro": true} answer.
        for (JsonElement e : db.getAsJsonArray("postcodes")) {
            if (str(e, "cep").replace("-", "").equals(p.get(0))) {
                return e.getAsJsonObject();
            }
        }
        JsonObject notFound = new JsonObject();
        notFound.addProperty("erro", true);
        return notFound;
    }

    // ---------------------------------------------------------------- state helpers

    /** Stores the five upload arrays of a form; answers each stored record's entry by id, per kind. */
    private Map<String, Map<String, JsonObject>> storeUploads(JsonObject est, Map<String, String> f, String stamp)
            throws ApiError {
        Map<String, Map<String, JsonObject>> entries = new HashMap<>();
        for (String[] kind : KINDS) {
            Map<String, JsonObject> byId = new LinkedHashMap<>();
            for (JsonElement e : array(f, kind[1])) {
                byId.put(id(kind, e), store(est, kind, object(e), stamp));
            }
            entries.put(kind[0], byId);
        }
        return entries;
    }

    /**
     * Stores one uploaded record and answers its sync=1 entry. A service order the server already
     * holds in a later situation (e.g. OUT while the upload is IN) is kept and sent back instead.
     */
    private JsonObject store(JsonObject est, String[] kind, JsonObject record, String stamp) throws ApiError {
        for (int k = 3; k < kind.length; k++) {
            if (str(record, kind[k]).isEmpty()) {
                throw bad("Registro sem " + kind[k] + ".");
            }
        }
        JsonArray list = est.getAsJsonArray(kind[0]);
        int i = indexOf(list, kind, id(kind, record));
        if (kind == SERVICE_ORDERS && i >= 0 && num(list.get(i), "situationId") > num(record, "situationId")) {
            return entry(kind, list.get(i).getAsJsonObject(), "createUpdate");
        }
        record.addProperty("lastSync", stamp);
        if (i >= 0) {
            list.set(i, record);
        } else {
            list.add(record);
        }
        JsonObject cashier = kind == TRANSACTIONS ? find(cashiers, "cashierId", num(record, "cashierId")) : null;
        if (cashier != null) {
            // The cashier lists its transactions and their total.
            JsonArray ids = new JsonArray();
            double total = 0;
            for (JsonElement e : list) {
                if (num(e, "cashierId") == num(cashier, "cashierId")) {
                    ids.add(str(e, "transactionId"));
                    total += e.getAsJsonObject().has("amount") ? e.getAsJsonObject().get("amount").getAsDouble() : 0;
                }
            }
            cashier.add("transactions", ids);
            cashier.addProperty("totalAmount", total);
        }
        return entry(kind, record, "sync");
    }

    /** A change entry (ServiceOrderSyncData, ClientSyncData, ...) with one flag set. */
    private JsonObject entry(String[] kind, JsonObject record, String flag) {
        JsonObject entry = new JsonObject();
        for (int k = 3; k < kind.length; k++) {
            entry.addProperty(kind[k], str(record, kind[k]));
        }
        if (kind == SERVICE_ORDERS) {
            entry.addProperty("situationId", num(record, "situationId"));
        }
        for (String f : new String[]{"sync", "createUpdate", "remove"}) {
            entry.addProperty(f, f.equals(flag) ? 1 : 0);
        }
        if (flag.equals("createUpdate")) {
            entry.add(kind[2], output(kind, record));
        }
        return entry;
    }

    /** A record as sent to the app: an invoice goes without its orders (api.md §11.5). */
    private static JsonObject output(String[] kind, JsonObject record) {
        if (!kind[0].equals("invoices") || !record.has("orders")) {
            return record;
        }
        JsonObject copy = record.deepCopy();
        copy.remove("orders");
        return copy;
    }

    /** Keeps the user's service-order and RPS counters the app sends (the higher value wins). */
    private void counters(JsonObject user, Map<String, String> f) throws ApiError {
        for (String field : new String[]{"serviceOrderCount", "rpsCount"}) {
            if (f.containsKey(field)) {
                user.addProperty(field, Math.max(num(user, field), integer(f.get(field), field)));
            }
        }
    }

    /** A new stamp, later than every earlier one, so "changed after lastSync" never misses a change. */
    private String tick() {
        LocalDateTime now = LocalDateTime.now(ZONE).withNano(0);
        lastStamp = lastStamp != null && !now.isAfter(lastStamp) ? lastStamp.plusSeconds(1) : now;
        return lastStamp.format(FORMAT);
    }

    private JsonObject user(String id) throws ApiError {
        JsonObject user = find(db.getAsJsonArray("users"), "userId", integer(id, "userId"));
        if (user == null) {
            throw new ApiError(404, "user_not_found", "Usuário não encontrado.");
        }
        return user;
    }

    private JsonObject establishment(int id) throws ApiError {
        JsonObject est = find(db.getAsJsonArray("establishments"), "establishmentId", id);
        if (est == null) {
            throw new ApiError(404, "establishment_not_found", "Estabelecimento não encontrado.");
        }
        return est;
    }

    /** The data of an establishment the user may use. */
    private JsonObject place(JsonObject user, int establishmentId) throws ApiError {
        establishment(establishmentId);
        for (JsonElement id : user.getAsJsonArray("establishments")) {
            if (id.getAsInt() == establishmentId) {
                return db.getAsJsonObject("establishmentData").getAsJsonObject(String.valueOf(establishmentId));
            }
        }
        throw new ApiError(403, "forbidden", "Usuário sem acesso a este estabelecimento.");
    }

    /** place() for paths starting with {userId}/.../{establishmentId}. */
    private JsonObject place(List<String> p) throws ApiError {
        return place(user(p.get(0)), integer(p.get(1), "establishmentId"));
    }

    /** An open session of the user in the establishment. */
    private JsonObject session(JsonObject user, int establishmentId, String id) throws ApiError {
        JsonObject session = find(sessions, "sessionId", integer(id, "sessionId"));
        if (session == null || num(session, "userId") != num(user, "userId")
                || num(session, "establishmentId") != establishmentId) {
            throw new ApiError(404, "session_not_found", "Sessão não encontrada.");
        }
        if (session.has("endDateTime")) {
            throw new ApiError(409, "session_closed", "Esta sessão já foi encerrada.");
        }
        return session;
    }

    /** The user's last cashier in the establishment (only an open one if asked), or null. */
    private JsonObject cashier(int userId, int establishmentId, boolean open) {
        JsonObject cashier = null;
        for (JsonElement e : cashiers) {
            if (num(e, "userId") == userId && num(e, "establishmentId") == establishmentId
                    && (!open || num(e, "status") == 0)) {
                cashier = e.getAsJsonObject();
            }
        }
        return cashier;
    }

    private double cashReserve(int establishmentId) {
        JsonObject est = db.getAsJsonObject("establishmentData").getAsJsonObject(String.valueOf(establishmentId));
        return est.getAsJsonObject("establishmentSetting").get("cashReserve").getAsDouble();
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("establishments");
        return copy;
    }

    // ---------------------------------------------------------------- JSON and form helpers

    private static JsonObject find(JsonArray list, String key, Object value) {
        for (JsonElement e : list) {
            if (str(e, key).equals(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int indexOf(JsonArray list, String[] kind, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (id(kind, list.get(i)).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The record's id as the app builds it (for invoices clientId + invoiceDateTime). */
    private static String id(String[] kind, JsonElement record) {
        StringBuilder id = new StringBuilder();
        for (int k = 3; k < kind.length; k++) {
            id.append(str(record, kind[k]));
        }
        return id.toString();
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int num(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() || v.getAsString().isEmpty() ? 0 : v.getAsInt();
    }

    private static int idOf(JsonObject o, String key) {
        return o == null ? 0 : num(o, key);
    }

    private static int nextId(JsonArray list, String key) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, num(e, key));
        }
        return max + 1;
    }

    private static String required(Map<String, String> f, String name) throws ApiError {
        String value = f.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw bad("Campo obrigatório: " + name + ".");
        }
        return value;
    }

    private static String newPassword(Map<String, String> f) throws ApiError {
        String password = required(f, "password");
        if (!password.equals(required(f, "passwordConfirm"))) {
            throw bad("As senhas não conferem.");
        }
        return password;
    }

    private static String email(Map<String, String> f) throws ApiError {
        String email = required(f, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw bad("E-mail inválido.");
        }
        return email;
    }

    private static int integer(String text, String name) throws ApiError {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw bad("Valor inválido para " + name + ".");
        }
    }

    private static double decimal(String text, String name) throws ApiError {
        try {
            double value = Double.parseDouble(text.trim());
            if (value >= 0) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        throw bad("Valor inválido para " + name + ".");
    }

    private static JsonElement parse(Map<String, String> f, String name) throws ApiError {
        try {
            return new JsonParser().parse(f.get(name));
        } catch (JsonParseException e) {
            throw bad("JSON inválido em " + name + ".");
        }
    }

    /** A JSONArray field (JSON text); absent or empty means no records. */
    private static JsonArray array(Map<String, String> f, String name) throws ApiError {
        if (f.getOrDefault(name, "").trim().isEmpty()) {
            return new JsonArray();
        }
        JsonElement value = parse(f, name);
        if (!value.isJsonArray()) {
            throw bad("Campo " + name + " deve ser uma lista JSON.");
        }
        for (JsonElement e : value.getAsJsonArray()) {
            object(e);
        }
        return value.getAsJsonArray();
    }

    private static JsonObject object(JsonElement e) throws ApiError {
        if (!e.isJsonObject()) {
            throw bad("Registro JSON inválido.");
        }
        return e.getAsJsonObject();
    }

    private static ApiError bad(String msg) {
        return new ApiError(400, "invalid_input", msg);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("response", "success");
        if (data != null) {
            body.add("data", data);
        }
        return body;
    }

    private static JsonObject message(String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("msg", msg);
        return ok(data);
    }

    // ---------------------------------------------------------------- HTTP

    private void api(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/api/" + path), handler));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        int status = 200;
        JsonObject body;
        try {
            body = dispatch(method, path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (ApiError e) {
            status = e.status;
            body = error(e.getMessage(), e.code);
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | IllegalArgumentException e) {
            status = 400; // a record of the wrong shape (e.g. text where a number goes)
            body = error("Dados inválidos: " + e.getMessage(), "invalid_input");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = error("Erro interno do servidor.", "internal_error");
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(method + " " + path + " -> " + status);
    }

    private JsonObject dispatch(String method, String path, String body) throws ApiError {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path().matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method().equals(method)) {
                List<String> segments = new ArrayList<>();
                for (int g = 1; g <= m.groupCount(); g++) {
                    segments.add(URLDecoder.decode(m.group(g).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
                return route.handler().handle(segments, form(body));
            }
        }
        throw pathKnown ? new ApiError(405, "method_not_allowed", "Método não permitido.")
                : new ApiError(404, "not_found", "Recurso não encontrado.");
    }

    /** An application/x-www-form-urlencoded body (UTF-8). */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static JsonObject error(String msg, String code) {
        JsonObject data = new JsonObject();
        data.addProperty("msg", msg);
        data.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.addProperty("response", "error");
        body.add("data", data);
        return body;
    }
}
