// Servidor de sustitución (stand-in) de la API REST de la app: no es el servidor real, lo reemplaza en pruebas y en el lanzador.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Servidor de la API (contrato: shared/api.md) con los datos de referencia de data.json.
 * Uso desde pruebas y lanzador:
 * <pre>
 * static ApiServer start(int port)      0 = puerto libre; escucha sólo en 127.0.0.1
 * String baseUrl()                      "http://127.0.0.1:&lt;port&gt;/1.0/"
 * void stop()
 * List&lt;String&gt; outbox()                 correos "enviados" (dirección, asunto, código y enlace de verificación)
 * String verificationCode(String email)
 * String[] register(String email, String password)                         {iduser, token}
 * String[] createVerifiedUserWithCurriculum(String email, String password) {iduser, token}, CV completo y verificado
 * JsonObject stateOf(String email)      copia de la cuenta: curriculum, applications, favorites, alerts...
 * void changeCandidatureState(String email, String idjoboffer, int number) la empresa mueve la candidatura (1-6)
 * main(args): puerto args[0] (8080); imprime la URL base y cada correo enviado.
 * </pre>
 * Login con credenciales erróneas: result 4. Contraseña: 6-20 caracteres (201/202), sólo letras y números (203).
 */
public class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String WEB = "https://www.jobsite.example";
    static final String[] STATES = {"", "Recibido", "Leído", "Preseleccionado", "Seleccionado", "Desestimado", "Proceso Cerrado"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final List<JsonObject> offers = new ArrayList<>();
    private final Map<String, Account> users = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final Random random = new Random();
    private volatile boolean echo;
    private int seq = 1000;

    private ApiServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("data.json"), UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("joboffers")) offers.add(e.getAsJsonObject());
        offers.sort((a, b) -> Long.compare(Long.parseLong(str(b, "date")), Long.parseLong(str(a, "date"))));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return host() + "/1.0/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized String verificationCode(String email) {
        Account a = byEmail(email);
        return a == null ? null : a.code;
    }

    public synchronized String[] register(String email, String password) {
        JsonObject r = check(register(Map.of("email", email, "password", password)));
        return new String[]{str(r, "iduser"), str(r, "token")};
    }

    /** Registra, verifica y completa el CV (una experiencia, una formación, una aptitud) con el mismo código que los endpoints. */
    public synchronized String[] createVerifiedUserWithCurriculum(String email, String password) {
        String[] s = register(email, password);
        Account a = users.get(s[0]);
        check(verifyEmail(a, Map.of("email", email, "codcr", a.code)));
        check(res(saveProfile(a, Map.of("name", "Ana", "surname", "García López", "countryid", "100", "stateid", "28",
                "cityid", "2801", "phonenumber", "600123456", "birthdate", "1990-05-14"))));
        check(res(saveExperience(a.curriculum, null, Map.of("job", "Dependienta", "company", "Tiendas Alba", "startMonth", "3",
                "startYear", "2018", "endMonth", "0", "endYear", "0", "actually", "1"))));
        check(res(saveEducation(a.curriculum, null, Map.of("level", "3", "name", "Técnico en Comercio", "place", "IES Gran Capitán",
                "startYear", "2012", "endYear", "2014", "actually", "0"))));
        check(res(saveSkill(a.curriculum, Map.of("skill", "Atención al cliente"))));
        return s;
    }

    /** Copia de sólo lectura del estado de la cuenta, o null si no existe. */
    public synchronized JsonObject stateOf(String email) {
        Account a = byEmail(email);
        if (a == null) return null;
        if (a.curriculum != null) a.curriculum.sync();
        a.alerts.forEach(this::count);
        return GSON.toJsonTree(a).getAsJsonObject();
    }

    /** Lo que haría la empresa: pasa la candidatura al estado number (1 Recibido ... 6 Proceso Cerrado). */
    public synchronized void changeCandidatureState(String email, String idjoboffer, int number) {
        Candidature c = byId(byEmail(email).applications, idjoboffer, x -> x.idjoboffer);
        moveTo(Objects.requireNonNull(c, "sin candidatura"), number);
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.echo = true;
        System.out.println("Servidor de sustitución de la API en " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/photos/")) {
                byte[] img;
                synchronized (this) {
                    img = photos.get(path.substring(8));
                }
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(img == null ? 404 : 200, img == null ? -1 : img.length);
                if (img != null) ex.getResponseBody().write(img);
                return;
            }
            JsonObject out;
            try {
                synchronized (this) {
                    out = path.startsWith("/1.0/") ? route(ex, path.substring(5), body) : res(1);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = res(1);
            }
            byte[] b = GSON.toJson(out).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject route(HttpExchange ex, String path, byte[] body) {
        String ctype = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        Map<String, String> f = ctype.contains("json") || ctype.contains("multipart") ? Map.of() : form(new String(body, UTF_8));
        // Clave de ruta: el id de usuario pasa a {u} y cada segmento numérico a *, guardado en ids.
        String[] seg = path.split("/", -1);
        List<String> ids = new ArrayList<>();
        StringBuilder k = new StringBuilder(ex.getRequestMethod()).append(' ');
        for (int i = 0; i < seg.length; i++) {
            String s = seg[i];
            if (i == 1 && seg[0].equals("users") && !Set.of("register", "forgotpassword", "delete").contains(s)) s = "{u}";
            else if (s.matches("\\d+")) {
                ids.add(s);
                s = "*";
            }
            k.append(i > 0 ? "/" : "").append(s);
        }
        String key = k.toString();
        Account me = tokens.get(Objects.toString(ex.getRequestHeaders().getFirst("TOKEN"), ""));
        boolean inPath = key.contains("{u}");
        if ((inPath || key.startsWith("POST joboffers/") || key.equals("POST users/delete"))
                && (me == null || inPath && !me.iduser.equals(seg[1]))) return res(3);
        Curriculum cv = me == null ? null : me.curriculum;
        String id0 = ids.isEmpty() ? "" : ids.get(0), id1 = ids.size() > 1 ? ids.get(1) : "";
        if (key.contains("/curriculums/*") && (cv == null || !cv.curriculumId.equals(id0))) return res(1);

        switch (key) {
            case "POST login": return login(f);
            case "POST users/register": return register(f);
            case "POST users/forgotpassword": return forgotPassword(f);
            case "POST users/delete": return deleteUser(me, f);
            case "GET users/{u}/status": return status(me);
            case "GET users/{u}/isverified": return res(0, "status", me.verified ? 1 : 0);
            case "POST users/{u}/changepassword": return changePassword(me, f);
            case "POST users/{u}/changeemail": return changeEmail(me, f);
            case "GET users/{u}/sendverificationemail": sendVerification(me.email, me.code); return res(0);
            case "POST users/{u}/verifyemail": return verifyEmail(me, f);
            case "GET users/{u}/notifications": return res(0, "notifications", me.notifications);
            case "POST users/{u}/notifications/offers":
            case "POST users/{u}/notifications/applications": {
                String v = f.getOrDefault("active", "");
                if (!v.equals("1") && !v.equals("0")) return res(1);
                me.notifications.put(seg[3], v);
                return res(0, "notifications", me.notifications);
            }
            // Datos de referencia
            case "GET countries": return res(0, "countries", data.get("countries"));
            case "GET areas": return res(0, "areas", data.get("areas"));
            case "GET educationlevel": return res(0, "educationlevels", data.get("educationlevels"));
            case "GET workday": return res(0, "workdays", data.get("workdays"));
            case "GET states/*/cities": return cities(id0);
            // Curriculum
            case "GET users/{u}/curriculums/main":
                return cv == null ? res(0) : res(0, "curriculum", cv.sync(), "curriculumId", cv.curriculumId);
            case "POST users/{u}/curriculums":
            case "POST users/{u}/curriculums/*/update": return res(saveProfile(me, f));
            case "POST users/{u}/curriculums/photo": return savePhoto(me, ctype, body);
            case "POST users/{u}/curriculums/*/experience": return res(saveExperience(cv, null, f));
            case "POST users/{u}/curriculums/*/experience/*/update": {
                Experience e = byId(cv.experiences.experience, id1, x -> x.experienceId);
                return res(e == null ? 1 : saveExperience(cv, e, f));
            }
            case "POST users/{u}/curriculums/*/experience/*/delete":
                return res(cv.experiences.experience.removeIf(x -> x.experienceId.equals(id1)) ? 0 : 1);
            case "POST users/{u}/curriculums/*/experience/update": cv.experiencecompleted = 1; return res(0);
            case "POST users/{u}/curriculums/*/education": return res(saveEducation(cv, null, f));
            case "POST users/{u}/curriculums/*/education/*/update": {
                Education e = byId(cv.educations.education, id1, x -> x.educationId);
                return res(e == null ? 1 : saveEducation(cv, e, f));
            }
            case "POST users/{u}/curriculums/*/education/*/delete":
                return res(cv.educations.education.removeIf(x -> x.educationId.equals(id1)) ? 0 : 1);
            case "POST users/{u}/curriculums/*/education/update": cv.educationcompleted = 1; return res(0);
            case "POST users/{u}/curriculums/*/skills": return res(saveSkill(cv, f));
            case "POST users/{u}/curriculums/*/skills/*/delete":
                return res(cv.skills.skills.removeIf(x -> x.skillId.equals(id1)) ? 0 : 1);
            case "GET users/{u}/coverletters": return res(0, "coverletters", me.coverletters);
            case "GET users/{u}/attachments": return res(0, "attachments", me.attachments);
            // Ofertas
            case "POST joboffers/search": return search(me, f, q);
            case "GET users/{u}/joboffers/favorites": {
                List<JsonObject> favs = new ArrayList<>();
                for (int i = me.favorites.size() - 1; i >= 0; i--) favs.add(offer(me.favorites.get(i)));
                return offerPage(favs, q, me, null);
            }
            case "POST joboffers/*/favorite/add":
                if (offer(id0) == null) return res(1);
                if (!me.favorites.contains(id0)) me.favorites.add(id0);
                return res(0);
            case "POST joboffers/*/favorite/delete": return res(me.favorites.remove(id0) ? 0 : 1);
            case "GET joboffers/*": return offer(id0) == null ? res(1) : res(0, "joboffer", offerJson(offer(id0), me, null));
            case "GET joboffers/*/questions": return questions(id0);
            case "POST joboffers/*/apply": return apply(me, id0, f);
            case "POST joboffers/*/questions": return answer(me, id0, body);
            // Candidaturas
            case "GET users/{u}/applications": {
                List<Candidature> all = new ArrayList<>(me.applications);
                Collections.reverse(all);
                JsonArray out = new JsonArray();
                for (Candidature c : page(all, q)) out.add(candidatureJson(c, me));
                return res(0, "numtotalapplications", all.size(), "applications", out);
            }
            case "POST users/{u}/applications/*/access":
            case "POST users/{u}/applications/*/coverletter":
            case "POST users/{u}/applications/*/attachment":
            case "POST users/{u}/applications/*/highlight": {
                Candidature c = byId(me.applications, id0, x -> x.id);
                return c == null ? res(1) : res(improve(me, c, seg[4], f));
            }
            // Alertas
            case "GET users/{u}/alerts": {
                JsonArray out = new JsonArray();
                for (Alert a : page(me.alerts, q)) out.add(GSON.toJsonTree(count(a)));
                return res(0, "alerts", out);
            }
            case "POST users/{u}/alerts": return res(createAlert(me, f));
            case "POST users/{u}/alerts/*/active":
            case "POST users/{u}/alerts/*/notifications/active": {
                Alert a = byId(me.alerts, id0, x -> x.idalert);
                String v = f.getOrDefault("active", "");
                if (a == null || !v.equals("1") && !v.equals("0")) return res(1);
                if (key.endsWith("notifications/active")) a.notifications = Integer.parseInt(v);
                else a.active = Integer.parseInt(v);
                return res(0);
            }
            case "POST users/{u}/alerts/delete":
                return res(me.alerts.removeIf(a -> a.idalert.equals(f.getOrDefault("idAlert", ""))) ? 0 : 1);
            // Cursos
            case "POST courses/search": return courses(f, q);
            case "GET courses/*": {
                JsonObject c = find(data.getAsJsonArray("courses"), "idcurso", id0);
                return c == null ? res(1) : res(0, "curso", c);
            }
            default: return res(1);
        }
    }

    // ---------------------------------------------------------------- Cuentas

    private JsonObject login(Map<String, String> f) {
        Account a = byEmail(f.get("nick"));
        if (a == null || !a.password.equals(f.get("password"))) return res(4);
        a.deviceuid = f.getOrDefault("deviceuid", "");
        return res(0, "token", newToken(a), "iduser", a.iduser);
    }

    private JsonObject register(Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim(), password = f.getOrDefault("password", "");
        int code = emailError(email, null);
        if (code == 0) code = passwordError(password);
        if (code != 0) return res(code);
        Account a = new Account();
        a.iduser = next();
        a.email = email;
        a.password = password;
        a.deviceuid = f.getOrDefault("deviceuid", "");
        a.code = randomText(8);
        a.coverletters.add(obj("idCoverletter", Integer.parseInt(next()), "name", "Carta general", "content",
                "Estimados señores: me interesa la oferta y creo que mi perfil encaja con lo que buscan. Quedo a su disposición. Un saludo."));
        a.coverletters.add(obj("idCoverletter", Integer.parseInt(next()), "name", "Carta breve", "content",
                "Hola, les envío mi candidatura para el puesto. Gracias por su atención."));
        a.attachments.add(obj("idAttachment", Integer.parseInt(next()), "name", "cv.pdf"));
        a.attachments.add(obj("idAttachment", Integer.parseInt(next()), "name", "carta.docx"));
        users.put(a.iduser, a);
        sendVerification(a.email, a.code);
        return res(0, "token", newToken(a), "iduser", a.iduser);
    }

    private JsonObject forgotPassword(Map<String, String> f) {
        Account a = byEmail(f.get("user"));
        if (a == null) return res(601);
        a.password = randomText(10);
        mail(a.email, "Recupera tu contraseña", "Tu nueva contraseña es: " + a.password);
        return res(0);
    }

    private JsonObject deleteUser(Account me, Map<String, String> f) {
        if (!me.email.equalsIgnoreCase(f.getOrDefault("email", "").trim())) return res(1);
        users.remove(me.iduser);
        tokens.values().removeIf(a -> a == me);
        return res(0);
    }

    private JsonObject status(Account me) {
        int apps = 0, alerts = 0;
        for (Candidature c : me.applications) if (c.numchanges > 0) apps++;
        for (Alert a : me.alerts) if (a.active > 0) alerts += count(a).numnotreaded;
        return res(0, "numapplications", apps, "numalerts", alerts, "isverified", me.verified ? 1 : 0, "email", me.email);
    }

    private JsonObject changePassword(Account me, Map<String, String> f) {
        String p = f.getOrDefault("newpassword1", "");
        if (!me.password.equals(f.get("oldpassword"))) return res(204);
        if (!p.equals(f.get("newpassword2"))) return res(205);
        int code = passwordError(p);
        if (code == 0) me.password = p;
        return res(code);
    }

    private JsonObject changeEmail(Account me, Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        int code = emailError(email, me);
        if (code != 0) return res(code);
        // La cuenta sigue con su dirección hasta que se sigue el enlace enviado a la nueva.
        if (email.equalsIgnoreCase(me.email)) {
            sendVerification(me.email, me.code);
        } else {
            me.newEmail = email;
            me.newCode = randomText(8);
            sendVerification(me.newEmail, me.newCode);
        }
        return res(0);
    }

    private JsonObject verifyEmail(Account me, Map<String, String> f) {
        String email = f.getOrDefault("email", "");
        if (email.equalsIgnoreCase(me.newEmail) && me.newCode.equals(f.get("codcr"))) {
            me.email = me.newEmail;
            me.newEmail = null;
        } else if (!me.email.equalsIgnoreCase(email) || !me.code.equals(f.get("codcr"))) {
            return res(1);
        }
        me.verified = true;
        return res(0);
    }

    private void sendVerification(String email, String code) {
        mail(email, "Verifica tu email", "Código: " + code + "\nEnlace: " + WEB + "/candidato/confirmar-email/confirmacionEmail.phtml?ruta="
                + URLEncoder.encode(email, UTF_8) + "&u=" + code);
    }

    private void mail(String to, String subject, String text) {
        String m = "Para: " + to + "\nAsunto: " + subject + "\n" + text;
        outbox.add(m);
        if (echo) System.out.println("---- correo\n" + m);
    }

    private int emailError(String email, Account self) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) return 210;
        Account other = byEmail(email);
        return other != null && other != self ? 250 : 0;
    }

    static int passwordError(String p) {
        return p.length() < 6 ? 201 : p.length() > 20 ? 202 : p.matches("[A-Za-z0-9]+") ? 0 : 203;
    }

    private Account byEmail(String email) {
        for (Account a : users.values()) if (a.email.equalsIgnoreCase(Objects.toString(email, "").trim())) return a;
        return null;
    }

    private String newToken(Account a) {
        String t = randomText(32);
        tokens.put(t, a);
        return t;
    }

    // ---------------------------------------------------------------- Curriculum

    private int saveProfile(Account me, Map<String, String> f) {
        String name = f.getOrDefault("name", "").trim(), surname = f.getOrDefault("surname", "").trim();
        String phone = f.getOrDefault("phonenumber", "").replace(" ", "");
        if (name.isEmpty()) return 602;
        if (surname.isEmpty()) return 603;
        JsonObject country = find(data.getAsJsonArray("countries"), "idcountry", f.get("countryid"));
        if (country == null) return 604;
        JsonObject province = find(country.getAsJsonArray("states"), "idstate", f.get("stateid"));
        if (province == null) return 605;
        if (!phone.matches("\\+?[0-9]{6,15}")) return 606;
        try {
            LocalDate birth = LocalDate.parse(f.getOrDefault("birthdate", ""), DateTimeFormatter.ISO_LOCAL_DATE);
            if (!birth.isBefore(LocalDate.now()) || birth.getYear() < 1900) return 607;
        } catch (RuntimeException e) {
            return 607;
        }
        if (me.curriculum == null) me.curriculum = new Curriculum(next());
        Curriculum cv = me.curriculum;
        cv.name = name;
        cv.surname = surname;
        cv.phone1 = phone;
        cv.birthdate = f.get("birthdate");
        cv.idcountry = country.get("idcountry").getAsInt();
        cv.country = str(country, "namecountry");
        cv.idprovince = province.get("idstate").getAsInt();
        cv.province = str(province, "namestate");
        cv.cityId = f.getOrDefault("cityid", "");
        cv.profilecompleted = 1;
        return 0;
    }

    private JsonObject savePhoto(Account me, String ctype, byte[] body) {
        byte[] img = filePart(body, ctype, "photo_stream");
        if (img == null || img.length == 0) return res(1);
        if (me.curriculum == null) me.curriculum = new Curriculum(next());
        String old = me.curriculum.photopath, file = "u" + me.iduser + "-" + next() + ".jpg";
        photos.remove(old.substring(old.lastIndexOf('/') + 1));
        photos.put(file, img);
        me.curriculum.photopath = host() + "/photos/" + file;
        return res(0);
    }

    private int saveExperience(Curriculum cv, Experience e, Map<String, String> f) {
        String job = f.getOrDefault("job", "").trim(), company = f.getOrDefault("company", "").trim();
        int sm = num(f.get("startMonth")), sy = num(f.get("startYear")), em = num(f.get("endMonth")), ey = num(f.get("endYear"));
        int now = YearMonth.now().getYear() * 12 + YearMonth.now().getMonthValue();
        boolean current = "1".equals(f.get("actually"));
        if (job.isEmpty()) return 615;
        if (company.isEmpty()) return 616;
        if (sm < 1 || sm > 12) return 617;
        if (!current && (em < 1 || em > 12)) return 618;
        if (sy < 1940 || sy * 12 + 1 > now) return 619;
        if (!current && (ey < 1940 || ey * 12 + 1 > now)) return 620;
        if (sy * 12 + sm > now || !current && (ey * 12 + em < sy * 12 + sm || ey * 12 + em > now)) return 621;
        if (e == null) {
            e = new Experience();
            e.experienceId = next();
            cv.experiences.experience.add(e);
        }
        e.job = job;
        e.company = company;
        e.startMonth = sm;
        e.startYear = sy;
        e.endMonth = current ? 0 : em;
        e.endYear = current ? 0 : ey;
        e.actually = current ? 1 : 0;
        cv.experiencecompleted = 1;
        return 0;
    }

    private int saveEducation(Curriculum cv, Education e, Map<String, String> f) {
        String levelId = f.getOrDefault("level", ""), name = f.getOrDefault("name", "").trim(), place = f.getOrDefault("place", "").trim();
        String actually = f.getOrDefault("actually", "");
        int sy = num(f.get("startYear")), ey = num(f.get("endYear")), year = LocalDate.now().getYear();
        JsonObject level = find(data.getAsJsonArray("educationlevels"), "levelId", levelId);
        if (level == null) return 608;
        if (name.isEmpty() && !levelId.equals("6") && !levelId.equals("7")) return 609;
        if (place.isEmpty()) return 610;
        if (sy < 1940 || sy > year) return 611;
        if (!actually.equals("0") && !actually.equals("1")) return 613;
        boolean current = actually.equals("1");
        if (!current && (ey < 1940 || ey > year)) return 612;
        if (!current && ey < sy) return 614;
        if (e == null) {
            e = new Education();
            e.educationId = next();
            cv.educations.education.add(e);
        }
        e.level = Integer.parseInt(levelId);
        e.levelname = str(level, "name");
        e.name = name;
        e.place = place;
        e.startYear = sy;
        e.endYear = current ? 0 : ey;
        e.actually = current ? 1 : 0;
        cv.educationcompleted = 1;
        return 0;
    }

    private int saveSkill(Curriculum cv, Map<String, String> f) {
        String skill = f.getOrDefault("skill", "").trim();
        if (skill.isEmpty()) return 1;
        Skill s = new Skill();
        s.skillId = next();
        s.skill = skill;
        cv.skills.skills.add(s);
        return 0;
    }

    private JsonObject cities(String idState) {
        JsonArray names = data.getAsJsonObject("cities").getAsJsonArray(idState), out = new JsonArray();
        if (names == null) return res(1, "cities", out);
        for (int i = 0; i < names.size(); i++) out.add(obj("idCity", idState + String.format("%02d", i + 1), "nameCity", names.get(i).getAsString()));
        return res(0, "cities", out);
    }

    // ---------------------------------------------------------------- Ofertas

    private JsonObject search(Account me, Map<String, String> f, Map<String, String> q) {
        Alert alert = null;
        String idAlert = f.getOrDefault("idalerta", "");
        if (!idAlert.isEmpty() && (alert = byId(me.alerts, idAlert, a -> a.idalert)) == null) return res(1);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : offers) if (matches(o, f, alert)) found.add(o);
        return offerPage(found, q, me, alert);
    }

    /** Página de ofertas; si viene de una alerta, las ofertas servidas quedan leídas en ella. */
    private JsonObject offerPage(List<JsonObject> found, Map<String, String> q, Account me, Alert alert) {
        JsonArray out = new JsonArray();
        for (JsonObject o : page(found, q)) {
            out.add(offerJson(o, me, alert));
            if (alert != null) alert.readed.add(str(o, "idjoboffer"));
        }
        return res(0, "numtotaljoboffers", found.size(), "joboffers", out);
    }

    private boolean matches(JsonObject o, Map<String, String> f, Alert alert) {
        String[] keys = {"idcountry", "idstate", "idarea", "idprofession"};
        for (String key : keys) {
            int want = alert != null ? alert.id(key) : num(f.get(key));
            if (want > 0 && o.get(key).getAsInt() != want) return false;
        }
        String text = norm(str(o, "jobtitle") + " " + str(o, "companyname"));
        for (String word : norm(f.getOrDefault("search", "")).split("\\s+")) if (!text.contains(word)) return false;
        return inList(f.get("nivelestudios"), str(o, "level")) && inList(f.get("jornadalaboral"), str(o, "idworkday"));
    }

    private JsonObject offerJson(JsonObject o, Account me, Alert alert) {
        String id = str(o, "idjoboffer");
        JsonObject j = o.deepCopy();
        j.remove("questions");
        j.addProperty("minstudies", str(find(data.getAsJsonArray("educationlevels"), "levelId", str(o, "level")), "name"));
        j.addProperty("workday", str(find(data.getAsJsonArray("workdays"), "id", str(o, "idworkday")), "name"));
        j.addProperty("url", WEB + "/ofertas/" + id + "/" + norm(str(o, "jobtitle")).replaceAll("[^a-z0-9]+", "-"));
        Candidature c = me == null ? null : byId(me.applications, id, x -> x.idjoboffer);
        j.addProperty("isfavorite", me != null && me.favorites.contains(id) ? 1 : 0);
        j.addProperty("issigned", c != null ? 1 : 0);
        j.addProperty("ishighlighted", c != null ? c.ishighlighted : 0);
        j.addProperty("isreaded", alert != null && alert.readed.contains(id) ? 1 : 0);
        if (c != null) {
            j.addProperty("idanswer", c.id);
            j.addProperty("idapplication", c.id);
        }
        return j;
    }

    private JsonObject questions(String idOffer) {
        JsonObject o = offer(idOffer);
        if (o == null) return res(1);
        JsonArray qs = o.has("questions") ? o.getAsJsonArray("questions").deepCopy() : new JsonArray();
        for (JsonElement e : qs) e.getAsJsonObject().addProperty("questiontotalanswers", e.getAsJsonObject().getAsJsonArray("questionanswers").size());
        return res(0, "questions", qs);
    }

    private JsonObject apply(Account me, String idOffer, Map<String, String> f) {
        JsonObject o = offer(idOffer);
        Curriculum cv = me.curriculum;
        if (o == null || cv == null || !cv.curriculumId.equals(f.get("idcurriculum"))) return res(1);
        if (byId(me.applications, idOffer, x -> x.idjoboffer) != null) return res(104);
        if (o.get("idcountry").getAsInt() != cv.idcountry) return res(105);
        Candidature c = new Candidature();
        c.id = next();
        c.idjoboffer = idOffer;
        c.date = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        moveTo(c, 1);
        me.applications.add(c);
        return res(0, "idanswer", c.id);
    }

    private JsonObject answer(Account me, String idOffer, byte[] body) {
        JsonObject b = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
        Candidature c = byId(me.applications, str(b, "idanswer"), x -> x.id);
        JsonArray given = b.getAsJsonArray("questionanswers"), asked = offer(idOffer).getAsJsonArray("questions");
        if (c == null || !c.idjoboffer.equals(idOffer) || asked == null || given == null || given.size() != asked.size()) return res(1);
        for (JsonElement qe : asked) {
            JsonObject question = qe.getAsJsonObject();
            boolean ok = false;
            for (JsonElement ge : given) {
                JsonObject g = ge.getAsJsonObject();
                ok |= str(g, "idquestion").equals(str(question, "idquestion"))
                        && find(question.getAsJsonArray("questionanswers"), "idquestionanswer", str(g, "idquestionanswer")) != null;
            }
            if (!ok) return res(1);
        }
        c.questionanswers = given;
        return res(0);
    }

    // ---------------------------------------------------------------- Candidaturas y alertas

    private JsonObject candidatureJson(Candidature c, Account me) {
        JsonObject j = GSON.toJsonTree(c).getAsJsonObject();
        int registered = 0;
        for (Account a : users.values()) if (byId(a.applications, c.idjoboffer, x -> x.idjoboffer) != null) registered++;
        j.addProperty("numregistered", registered);
        j.add("joboffer", offerJson(offer(c.idjoboffer), me, null));
        return j;
    }

    private void moveTo(Candidature c, int number) {
        c.state = STATES[number];
        c.foldername = c.state;
        c.history.add(new History(number));
        c.numchanges++;
    }

    private int improve(Account me, Candidature c, String action, Map<String, String> f) {
        switch (action) {
            case "access":
                if (c.state.equals(STATES[1])) moveTo(c, 2);
                c.numchanges = 0;
                return 0;
            case "highlight":
                if (c.ishighlighted == 0) c.history.add(new History(-1));
                c.ishighlighted = 1;
                c.canbehighlighted = 0;
                return 0;
            case "coverletter":
                String content = f.getOrDefault("contentcoverletter", "").trim();
                if (content.isEmpty()) return 1;
                c.titlecoverletter = f.getOrDefault("titlecoverletter", "");
                c.contentcoverletter = content;
                return 0;
            default:
                List<String> chosen = new ArrayList<>();
                for (int i = 0; f.containsKey("attachments[" + i + "]"); i++) {
                    String id = f.get("attachments[" + i + "]");
                    if (find(GSON.toJsonTree(me.attachments).getAsJsonArray(), "idAttachment", id) == null) return 1;
                    chosen.add(id);
                }
                c.attachments = chosen;
                return 0;
        }
    }

    private int createAlert(Account me, Map<String, String> f) {
        JsonObject country = find(data.getAsJsonArray("countries"), "idcountry", f.get("idcountry"));
        JsonObject province = country == null ? null : find(country.getAsJsonArray("states"), "idstate", f.get("idstate"));
        JsonObject area = find(data.getAsJsonArray("areas"), "idarea", f.get("idarea"));
        JsonObject profession = area == null ? null : find(area.getAsJsonArray("professions"), "idprofession", f.get("idprofession"));
        if (province == null || profession == null) return 1;
        for (Alert a : me.alerts) {
            if (a.id("idprofession") == profession.get("idprofession").getAsInt() && a.id("idstate") == province.get("idstate").getAsInt()) return 624;
        }
        Alert a = new Alert();
        a.idalert = next();
        a.country = obj("idcountry", country.get("idcountry"), "namecountry", country.get("namecountry"));
        a.state = province;
        a.area = obj("idarea", area.get("idarea"), "namearea", area.get("namearea"));
        a.profession = profession;
        me.alerts.add(a);
        return 0;
    }

    /** Pone al día numoffers y numnotreaded de la alerta. */
    private Alert count(Alert a) {
        a.numoffers = 0;
        a.numnotreaded = 0;
        for (JsonObject o : offers) {
            if (!matches(o, Map.of(), a)) continue;
            a.numoffers++;
            if (!a.readed.contains(str(o, "idjoboffer"))) a.numnotreaded++;
        }
        return a;
    }

    private JsonObject courses(Map<String, String> f, Map<String, String> q) {
        int country = num(f.get("idpais")), state = num(f.get("idprovincia")), area = num(f.get("idarea")), profession = num(f.get("idprofesion"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            String text = norm(str(c, "titulo") + " " + str(c, "keywords"));
            boolean ok = (country <= 0 || c.get("idcountry").getAsInt() == country)
                    && (state <= 0 || c.get("idstate").getAsInt() == 0 || c.get("idstate").getAsInt() == state)
                    && (area <= 0 || c.get("idarea").getAsInt() == area)
                    && (profession <= 0 || c.get("idarea").getAsInt() == profession / 100);
            for (String word : norm(f.getOrDefault("search", "")).split("\\s+")) ok &= text.contains(word);
            if (ok) found.add(c);
        }
        JsonArray out = new JsonArray();
        page(found, q).forEach(out::add);
        return res(0, "numtotalcursos", found.size(), "cursos", out);
    }

    // ---------------------------------------------------------------- Utilidades

    private String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private JsonObject offer(String id) {
        return byId(offers, id, o -> str(o, "idjoboffer"));
    }

    static <T> T byId(List<T> list, String id, Function<T, String> idOf) {
        for (T t : list) if (idOf.apply(t).equals(id)) return t;
        return null;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    /** offset = elementos a saltar, num = tamaño de página (todo si falta). */
    static <T> List<T> page(List<T> all, Map<String, String> q) {
        int from = Math.min(Math.max(num(q.get("offset")), 0), all.size()), n = num(q.get("num"));
        return all.subList(from, n > 0 ? Math.min(from + n, all.size()) : all.size());
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static boolean inList(String csv, String value) {
        return csv == null || csv.isBlank() || Arrays.asList(csv.replace(" ", "").split(",")).contains(value);
    }

    static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return m;
    }

    /** Bytes de la parte name de un cuerpo multipart/form-data, o null. */
    static byte[] filePart(byte[] body, String ctype, String name) {
        int b = ctype.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = ctype.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"" + name + "\"")) continue;
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(ISO_8859_1);
        }
        return null;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject res(int code, Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("result", code);
        return o;
    }

    static JsonObject check(JsonObject r) {
        if (r.get("result").getAsInt() != 0) throw new IllegalStateException("result " + r.get("result"));
        return r;
    }

    // ---------------------------------------------------------------- Datos por usuario (claves = las del contrato)

    static class Account {
        String iduser, email, password, code, deviceuid, newEmail, newCode;
        boolean verified;
        Map<String, String> notifications = new LinkedHashMap<>(Map.of("offers", "1", "applications", "1"));
        Curriculum curriculum;
        List<String> favorites = new ArrayList<>();
        List<Candidature> applications = new ArrayList<>();
        List<Alert> alerts = new ArrayList<>();
        List<JsonObject> coverletters = new ArrayList<>(), attachments = new ArrayList<>();
    }

    static class Curriculum {
        String curriculumId, name = "", surname = "", phone1 = "", birthdate = "", country = "", province = "", cityId = "", photopath = "";
        int idcountry, idprovince, iscomplete, profilecompleted, experiencecompleted, educationcompleted;
        Experiences experiences = new Experiences();
        Educations educations = new Educations();
        Skills skills = new Skills();

        Curriculum(String id) {
            curriculumId = id;
        }

        Curriculum sync() {
            experiences.numtotalexperience = experiences.experience.size();
            educations.numtotaleducation = educations.education.size();
            skills.numtotalskills = skills.skills.size();
            iscomplete = profilecompleted > 0 && experiencecompleted > 0 && educationcompleted > 0 ? 1 : 0;
            return this;
        }
    }

    static class Experiences {
        int numtotalexperience;
        List<Experience> experience = new ArrayList<>();
    }

    static class Educations {
        int numtotaleducation;
        List<Education> education = new ArrayList<>();
    }

    static class Skills {
        int numtotalskills;
        List<Skill> skills = new ArrayList<>();
    }

    static class Experience {
        String experienceId, job, company;
        int startMonth, startYear, endMonth, endYear, actually;
    }

    static class Education {
        String educationId, levelname, name, place;
        int level, startYear, endYear, actually;
    }

    static class Skill {
        String skillId, skill;
    }

    static class Candidature {
        String id, idjoboffer, foldername, date, state, titlecoverletter, contentcoverletter;
        int numchanges, ishighlighted, canbehighlighted = 1, ispremium, nummessages;
        List<History> history = new ArrayList<>();
        JsonArray questionanswers;
        List<String> attachments;
    }

    static class History {
        int number;
        String date = String.valueOf(Instant.now().getEpochSecond());

        History(int number) {
            this.number = number;
        }
    }

    static class Alert {
        String idalert;
        int active = 1, notifications = 1, numoffers, numnotreaded;
        JsonObject country, state, area, profession;
        transient Set<String> readed = new LinkedHashSet<>();

        int id(String key) {
            for (JsonObject o : new JsonObject[]{country, state, area, profession}) if (o.has(key)) return o.get(key).getAsInt();
            return 0;
        }
    }
}
