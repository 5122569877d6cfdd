// Stand-in for the kiosk catalogue server (the real back end cannot be had); see README.md.
package com.ralvavan.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ralvavan.utils.crypto.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the kiosk catalogue server (the real back end cannot be had). It serves the HTTP API of
 * stubs/server/API.md from the data file stubs/server/catalog.json, on loopback only: lookups, paging,
 * search, accounts, reading history, free acquisition, generated PNG images and ZIP sources.
 * Start alone: see README ("Catalogue server stand-in").
 */
public class CatalogServer implements HttpHandler {

    /** An issue search page that starts at or past this many hits answers HTTP 400; one that starts before it is not cut short. */
    public static final int RESULT_LIMIT = 10;

    private final HttpServer _server;
    private final JsonObject _data;
    private final Map<String, JsonObject> _tokens = new HashMap<>();
    private final Map<String, Boolean> _samlTokens = new HashMap<>();
    /** The token of the request being answered (requests are answered one at a time). */
    private String _token;

    /** Starts on the port (0: a free one) with the data of catalogFile. */
    public CatalogServer(int port, String catalogFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(catalogFile)), StandardCharsets.UTF_8)) {
            _data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this);
        _server.setExecutor(Executors.newFixedThreadPool(4));
        _server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:8080/ */
    public String getUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    /** Arguments: [port (default: system property catalog.port, else 8080)] [catalog file (default stubs/server/catalog.json)]. */
    public static void main(String[] args) throws IOException {
        CatalogServer server = new CatalogServer(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("catalog.port", 8080),
                args.length > 1 ? args[1] : "stubs/server/catalog.json");
        System.out.println("Catalogue server stand-in at " + server.getUrl());
    }

    /** An answer other than 200: status and error type. */
    private static class Failure extends RuntimeException {
        final int _status;
        final String _type;

        Failure(int status, String type, String message) {
            super(message);
            _status = status;
            _type = type;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("images/")) {
                send(exchange, 200, "image/png", png(path.substring(7).replaceAll("\\.png$", ""), num(params, "w", 200), num(params, "h", 260)));
            } else if (path.startsWith("pages/")) {
                JsonElement page = _data.getAsJsonObject("pages").get(path.substring(6).replaceAll("\\.html$", ""));
                if (page == null) {
                    throw notFound(path);
                }
                send(exchange, 200, "text/html; charset=utf-8", page.getAsString().replace("{server}", base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("files/")) {
                send(exchange, 200, "application/zip", zip(path.substring(6).replaceAll("\\.zip$", "").split("/"), params.get("token")));
            } else {
                if ("POST".equals(exchange.getRequestMethod())) {
                    byte[] body = readAll(exchange);
                    JsonObject json = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        params.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
                    }
                }
                JsonObject answer;
                synchronized (this) {
                    answer = route(exchange.getRequestMethod(), path.split("/"), params, base);
                }
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            Failure f = e instanceof Failure ? (Failure) e : new Failure(400, "BadParameter", String.valueOf(e));
            JsonObject error = new JsonObject();
            error.addProperty("type", f._type);
            error.addProperty("message", f.getMessage());
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            send(exchange, f._status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String method, String[] segments, Map<String, String> params, String base) {
        String key = method + " " + (segments[0].equals("account") ? String.join("/", segments)
                : segments[0] + (segments.length > 1 ? "/" + (segments.length > 2 ? "*/" + segments[2] : segments[1]) : ""));
        _token = params.get("token");
        JsonObject account = _token == null ? null : _tokens.get(_token);
        JsonObject answer = new JsonObject();
        switch (key) {
            case "GET connect":
                answer.add("metadata", _data.get("metadata"));
                return answer;
            case "GET categories":
                List<JsonObject> categories = new ArrayList<>();
                for (JsonObject category : list("categories")) {
                    if (params.containsKey("ids") ? ids(params).contains(str(category, "id"))
                            : params.containsKey("menu") ? category.get("navigationMenu").getAsBoolean() : category.get("parentId").isJsonNull()) {
                        categories.add(category);
                    }
                }
                sortBy(categories, "order", false);
                return page(answer, "categories", categories, params);
            case "GET categories/search":
                return page(answer, "categories", matching(list("categories"), params.get("q")), params);
            case "GET categories/*/items":
                return items(find("categories", "id", segments[1]), params, account, base);
            case "GET titles":
                List<JsonObject> titles = new ArrayList<>();
                for (JsonObject title : list("titles")) {
                    if (params.containsKey("ids") ? ids(params).contains(str(title, "id"))
                            : !"true".equals(params.get("withPurchase")) || !issuesOf(str(title, "id"), rights(account), account, base).isEmpty()) {
                        titles.add(title);
                    }
                }
                return page(answer, "titles", titles, params);
            case "GET titles/search":
                return page(answer, "titles", matching(list("titles"), params.get("q")), params);
            case "GET titles/latest":
                return latest(ids(params), params, account, base);
            case "GET issues":
                List<JsonObject> byIds = new ArrayList<>();
                for (String id : ids(params)) {
                    JsonObject issue = findOrNull("issues", "id", id);
                    if (issue != null) {
                        byIds.add(issueView(issue, account, base));
                    }
                }
                return page(answer, "issues", byIds, params);
            case "GET issues/search":
                return page(answer, "issues", views(matching(list("issues"), params.get("q")), account, base), params);
            case "GET issues/library":
            case "GET issues/purchased":
                List<JsonObject> owned = new ArrayList<>();
                for (JsonObject issue : list("issues")) {
                    if (rights(required(account)).contains(str(issue, "id"))
                            && (params.get("titleId") == null || params.get("titleId").equals(str(issue, "titleBundleId")))) {
                        owned.add(issueView(issue, account, base));
                    }
                }
                if ("NAME".equals(params.get("order"))) {
                    sortBy(owned, "name", false);
                } else {
                    sortBy(owned, "publicationDate", !"DATE_ASC".equals(params.get("order")));
                }
                return page(answer, "issues", owned, params);
            case "GET products":
                List<JsonObject> products = new ArrayList<>();
                for (String sku : ids(params, "skus")) {
                    JsonObject product = findOrNull("products", "sku", sku);
                    if (product != null && (params.get("type") == null || params.get("type").equals(str(product, "type")))) {
                        products.add(product);
                    }
                }
                return page(answer, "products", products, params);
            case "GET subscriptions":
                List<JsonObject> subscribed = new ArrayList<>();
                for (JsonElement sku : required(account).getAsJsonArray("subscriptions")) {
                    JsonObject product = find("products", "sku", sku.getAsString());
                    if (params.get("titleId") == null || params.get("titleId").equals(str(product, "titleBundleId"))) {
                        subscribed.add(product);
                    }
                }
                return page(answer, "products", subscribed, params);
            default:
                break;
        }
        if (segments[0].equals("account")) {
            return account(key, params, account);
        }
        if (segments[0].equals("userdata")) {
            JsonArray history = required(account).getAsJsonArray("history");
            if (key.equals("POST userdata/delete")) {
                List<String> keys = jsonIds(params.get("keys"));
                int deleted = 0;
                for (int i = history.size() - 1; i >= 0; i--) {
                    if (keys.contains(str(history.get(i).getAsJsonObject(), "key"))) {
                        history.remove(i);
                        deleted++;
                    }
                }
                answer.addProperty("deleted", deleted);
                return answer;
            }
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement element : history) {
                entries.add(element.getAsJsonObject());
            }
            sortBy(entries, "date", true);
            return page(answer, "entries", entries, params);
        }
        if (segments[0].equals("search")) {
            return search(segments[1], params, base);
        }
        if (segments.length < 2) {
            throw notFound(segments[0]);
        }
        switch (segments[0] + (segments.length > 2 ? "/" + segments[2] : "")) {
            case "storemodels":
                JsonObject storeModel = find("storeModels", "id", segments[1]);
                answer.add("storeModel", JsonParser.parseString(storeModel.toString().replace("{server}", base)));
                return answer;
            case "categories":
                answer.add("category", find("categories", "id", segments[1]));
                return answer;
            case "titles":
                JsonObject title = find("titles", "id", segments[1]);
                answer.add("title", title);
                JsonArray titleProducts = new JsonArray();
                for (JsonElement sku : title.getAsJsonArray("productSkus")) {
                    titleProducts.add(find("products", "sku", sku.getAsString()));
                }
                answer.add("products", titleProducts);
                return answer;
            case "titles/issues":
            case "titles/latest":
                answer.add("title", find("titles", "id", segments[1]));
                List<JsonObject> ofTitle = issuesOf(segments[1], null, account, base);
                if (segments[2].equals("latest")) {
                    filterBefore(ofTitle, params);
                    params.put("limit", params.containsKey("limit") ? params.get("limit") : "1");
                }
                return page(answer, "issues", ofTitle, params);
            case "issues":
                JsonObject issue = find("issues", "id", segments[1]);
                answer.add("issue", issueView(issue, account, base));
                answer.add("title", find("titles", "id", str(issue, "titleBundleId")));
                return answer;
            case "issues/acquire":
                JsonObject free = find("issues", "id", segments[1]);
                if (!free.get("price").isJsonNull()) {
                    throw new Failure(402, "UnknownError", "priced issue: buy it through the app store");
                }
                if (free.get("restrictedAccess").getAsBoolean()) {
                    throw new Failure(403, "UnknownError", "restricted issue");
                }
                if (account != null && !rights(account).contains(segments[1])) {
                    account.getAsJsonArray("rights").add(segments[1]);
                }
                JsonObject acquired = issueView(free, account, base);
                acquired.addProperty("acquired", true);
                answer.add("issue", acquired);
                return answer;
            case "issues/sources":
                JsonObject withSource = issueView(find("issues", "id", segments[1]), account, base);
                for (JsonElement source : withSource.getAsJsonArray("sources")) {
                    if (segments.length > 3 && str(source.getAsJsonObject(), "id").equals(segments[3])) {
                        checkSourceAccess(find("issues", "id", segments[1]), source.getAsJsonObject(), account);
                        answer.add("issue", withSource);
                        answer.add("source", source);
                        return answer;
                    }
                }
                throw notFound(segments.length > 3 ? segments[3] : "source");
            default:
                throw notFound(Arrays.toString(segments));
        }
    }

    private JsonObject account(String key, Map<String, String> params, JsonObject account) {
        JsonObject answer = new JsonObject();
        JsonObject known = params.get("login") == null ? null : findOrNull("accounts", "login", params.get("login"));
        switch (key) {
            case "POST account/lookup":
                answer.addProperty("exists", known != null);
                return answer;
            case "POST account/create":
                if (empty(params.get("login")) || empty(params.get("password"))) {
                    throw new Failure(400, "BadParameter", "login and password are needed");
                }
                if (known != null) {
                    throw new Failure(409, "BadParameter", "an account exists for " + params.get("login"));
                }
                JsonObject created = new JsonObject();
                created.addProperty("login", params.get("login"));
                created.addProperty("password", params.get("password"));
                JsonObject extra = params.containsKey("extra") ? JsonParser.parseString(params.get("extra")).getAsJsonObject() : new JsonObject();
                created.addProperty("mail", extra.has("mail") ? extra.get("mail").getAsString() : params.get("login"));
                created.add("rights", new JsonArray());
                created.add("subscriptions", new JsonArray());
                created.add("history", new JsonArray());
                _data.getAsJsonArray("accounts").add(created);
                answer.add("account", accountView(created, false));
                return "true".equals(params.get("linkDevice")) ? link(answer, created, false) : answer;
            case "POST account/link":
                if (known == null || !str(known, "password").equals(params.get("password"))) {
                    throw new Failure(401, "BadParameter", "wrong login or password");
                }
                return link(answer, known, false);
            case "POST account/saml/form":
                answer.addProperty("form", "<html><body><form method=\"post\" action=\"account/saml/link\">"
                        + "<input type=\"hidden\" name=\"entityId\" value=\"" + params.get("entityId") + "\"/>"
                        + "<input type=\"text\" name=\"login\"/><input type=\"submit\"/></form></body></html>");
                return answer;
            case "POST account/saml/link":
                Matcher matcher = Pattern.compile("login=([^&\"<\\s]+)").matcher(String.valueOf(params.get("samlResponse")));
                JsonObject saml = matcher.find() ? findOrNull("accounts", "login", matcher.group(1)) : null;
                if (saml == null) {
                    throw new Failure(401, "BadParameter", "the SAML response names no known login");
                }
                return link(answer, saml, true);
            case "POST account/unlink":
                _tokens.remove(params.get("token"));
                JsonObject unlinked = new JsonObject();
                unlinked.addProperty("linked", false);
                answer.add("userData", unlinked);
                return answer;
            case "POST account/reset":
                if (findOrNull("accounts", "mail", params.get("mail")) == null) {
                    throw notFound(params.get("mail"));
                }
                answer.addProperty("sent", true);
                return answer;
            case "GET account/rights":
                answer.add("userData", userData(required(account), params.get("token")));
                return answer;
            default:
                throw notFound(key);
        }
    }

    private JsonObject link(JsonObject answer, JsonObject account, boolean saml) {
        String token = UUID.randomUUID().toString();
        _tokens.put(token, account);
        _samlTokens.put(token, saml);
        answer.addProperty("token", token);
        answer.add("userData", userData(account, token));
        return answer;
    }

    private JsonObject userData(JsonObject account, String token) {
        JsonObject userData = new JsonObject();
        userData.addProperty("linked", true);
        userData.add("account", accountView(account, Boolean.TRUE.equals(_samlTokens.get(token))));
        userData.add("rights", account.get("rights"));
        userData.add("subscriptions", account.get("subscriptions"));
        return userData;
    }

    private static JsonObject accountView(JsonObject account, boolean saml) {
        JsonObject view = new JsonObject();
        view.addProperty("login", str(account, "login"));
        view.addProperty("mail", str(account, "mail"));
        view.addProperty("cryptedMail", MD5.getHashString(str(account, "mail")));
        view.addProperty("samlConnected", saml);
        return view;
    }

    /** Items of a category: its subcategories, titles or issues (ALL: the kind it holds). */
    private JsonObject items(JsonObject category, Map<String, String> params, JsonObject account, String base) {
        String type = params.containsKey("type") && !"ALL".equals(params.get("type")) ? params.get("type")
                : str(category, "typeOfItems").replace("CATEGORY", "SUBCATEGORY");
        String id = str(category, "id");
        JsonObject answer = new JsonObject();
        if ("true".equals(params.get("fetchCategories"))) {
            answer.add("category", category);
        }
        List<JsonObject> items = new ArrayList<>();
        String kind = type.equals("SUBCATEGORY") ? "categories" : type.equals("TITLE") ? "titles" : "issues";
        for (JsonObject item : list(kind)) {
            boolean in = kind.equals("categories") ? id.equals(str(item, "parentId")) : has(item, "categoryIds", id);
            if (kind.equals("issues")) {
                JsonObject title = find("titles", "id", str(item, "titleBundleId"));
                in = (in || has(title, "categoryIds", id)) && fieldsMatch(item, params)
                        && (!"ReadyForSale".equals(params.get("availability")) || item.get("readyForSale").getAsBoolean());
                item = issueView(item, account, base);
            }
            if (in) {
                items.add(item);
            }
        }
        if (kind.equals("issues")) {
            sortBy(items, "publicationDate", true);
        }
        page(answer, kind, items, params);
        for (String other : new String[]{"issues", "titles", "categories"}) {
            if (!answer.has(other)) {
                answer.add(other, new JsonArray());
            }
        }
        return answer;
    }

    /** The newest issues of the titles, perTitle each when grouped. */
    private JsonObject latest(List<String> titleIds, Map<String, String> params, JsonObject account, String base) {
        JsonObject answer = new JsonObject();
        JsonArray titles = new JsonArray();
        List<JsonObject> issues = new ArrayList<>();
        for (String titleId : titleIds) {
            titles.add(find("titles", "id", titleId));
            List<JsonObject> ofTitle = issuesOf(titleId, null, account, base);
            filterBefore(ofTitle, params);
            int perTitle = "true".equals(params.get("groupByTitle")) ? num(params, "perTitle", 1) : ofTitle.size();
            issues.addAll(ofTitle.subList(0, Math.min(perTitle, ofTitle.size())));
        }
        sortBy(issues, "publicationDate", true);
        answer.add("titles", titles);
        return page(answer, "issues", issues, params);
    }

    /** SearchIssuesResponse / SearchPagesResponse formats; see API.md. */
    private JsonObject search(String what, Map<String, String> params, String base) {
        JsonObject answer = new JsonObject();
        if (what.equals("fields")) {
            answer.add("fields", new Gson().toJsonTree(Arrays.asList("name", "description", "_keywords")));
            return answer;
        }
        String text = params.get("q");
        if (empty(text)) {
            throw new Failure(400, "BadParameter", "q is needed");
        }
        int offset = num(params, "offset", 0);
        int limit = num(params, "limit", RESULT_LIMIT);
        JsonObject result = new JsonObject();
        JsonArray hits = new JsonArray();
        if (what.equals("pages")) {
            JsonObject issue = find("issues", "id", params.get("issueId"));
            int width = Math.max(num(params, "numCharsLine", 60), text.length() + 2);
            JsonArray pages = issue.has("pages") ? issue.getAsJsonArray("pages") : new JsonArray();
            int total = 0;
            for (int n = 1; n <= pages.size(); n++) {
                List<String> lines = excerpts(pages.get(n - 1).getAsString(), text, width);
                if (lines.isEmpty()) {
                    continue;
                }
                if (total >= offset && (limit < 0 || hits.size() < limit)) {
                    JsonObject hit = new JsonObject();
                    hit.addProperty("page", n);
                    hit.addProperty("deeplink", "reader?issue_id=" + params.get("issueId") + "&locationType=0&page=" + n
                            + "&reader=" + (empty(params.get("readerId")) ? "r-" + params.get("issueId") : params.get("readerId")));
                    hit.add("lines", new Gson().toJsonTree(lines));
                    hit.add("thumbnail_id", new Gson().toJsonTree(Collections.singletonList(params.get("issueId") + "_p" + n)));
                    hits.add(hit);
                }
                total++;
            }
            result.addProperty("total", total);
            result.add("hits", hits);
            answer.add("pages", result);
            return answer;
        }
        if (offset >= RESULT_LIMIT) {
            throw new Failure(400, "BadParameter", "search result limit (" + RESULT_LIMIT + ") reached");
        }
        List<JsonObject> found = matching(list("issues"), text);
        sortBy(found, "publicationDate", true);
        for (int i = offset; i < found.size() && (limit < 0 || i < offset + limit); i++) {
            JsonObject issue = found.get(i);
            JsonObject hit = new JsonObject();
            hit.addProperty("id", str(issue, "id"));
            hit.add("cover_id", issue.get("coverIdList"));
            hit.addProperty("name", str(issue, "name"));
            hit.addProperty("description", str(issue, "description"));
            hit.addProperty("publication_date", String.valueOf(issue.get("publicationDate").getAsLong() / 1000));
            JsonObject titleName = new JsonObject();
            titleName.addProperty("default", str(find("titles", "id", str(issue, "titleBundleId")), "name"));
            hit.add("title_name", titleName);
            JsonObject match = new JsonObject();
            match.addProperty("name", highlight(str(issue, "name"), text));
            match.addProperty("description", highlight(str(issue, "description"), text));
            JsonArray keywords = new JsonArray();
            for (JsonElement keyword : issue.getAsJsonArray("keywords")) {
                if (highlight(keyword.getAsString(), text) != null) {
                    keywords.add(keyword);
                }
            }
            match.add("_keywords", keywords);
            hit.add("match_info", match);
            JsonArray contains = new JsonArray();
            for (JsonElement element : issue.getAsJsonArray("sources")) {
                JsonObject source = element.getAsJsonObject();
                JsonObject content = new JsonObject();
                content.addProperty("zave_id", str(source, "id"));
                content.addProperty("reader_id", str(source, "readerId"));
                content.addProperty("num_pages", numPages(issue));
                content.add("is_default", source.get("isDefault"));
                JsonObject info = new JsonObject();
                for (String key : new String[]{"format", "screenDensity", "screenSize", "type", "kind", "resolution", "diagonal"}) {
                    info.add(key, source.get(key));
                }
                content.add("_info", info);
                contains.add(content);
            }
            hit.add("_contains", contains);
            hits.add(hit);
        }
        result.addProperty("total", found.size());
        result.add("hits", hits);
        answer.add("issues", result);
        return answer;
    }

    /** One excerpt of about width characters around each hit, the hit between <em> and </em>. */
    private static List<String> excerpts(String text, String hit, int width) {
        List<String> lines = new ArrayList<>();
        String lower = text.toLowerCase(Locale.ROOT);
        String needle = hit.toLowerCase(Locale.ROOT);
        for (int at = lower.indexOf(needle); at >= 0; at = lower.indexOf(needle, at + needle.length())) {
            int start = Math.max(0, Math.min(at - (width - needle.length()) / 2, text.length() - width));
            int end = Math.min(text.length(), start + width);
            lines.add(text.substring(start, at) + "<em>" + text.substring(at, at + needle.length())
                    + "</em>" + text.substring(at + needle.length(), end));
        }
        return lines;
    }

    /** The text with <em> around each hit, or null when it has none. */
    private static String highlight(String text, String hit) {
        if (text == null || !text.toLowerCase(Locale.ROOT).contains(hit.toLowerCase(Locale.ROOT))) {
            return null;
        }
        return text.replaceAll("(?i)(" + Pattern.quote(hit) + ")", "<em>$1</em>");
    }

    /** Items whose name, description or keywords hold the text, in any case. */
    private static List<JsonObject> matching(List<JsonObject> items, String text) {
        if (empty(text)) {
            throw new Failure(400, "BadParameter", "q is needed");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items) {
            String all = str(item, "name") + "\n" + str(item, "description") + "\n" + (item.has("keywords") ? item.get("keywords") : "");
            if (all.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                found.add(item);
            }
        }
        return found;
    }

    /** An issue as answered: its pages left out, acquired for the user, titleName and source URLs added. */
    private JsonObject issueView(JsonObject issue, JsonObject account, String base) {
        JsonObject view = issue.deepCopy();
        view.remove("pages");
        String id = str(issue, "id");
        view.addProperty("acquired", rights(account).contains(id));
        view.addProperty("titleName", str(find("titles", "id", str(issue, "titleBundleId")), "name"));
        String token = account == null ? null : _token;
        for (JsonElement source : view.getAsJsonArray("sources")) {
            JsonObject s = source.getAsJsonObject();
            s.addProperty("url", base + "files/" + id + "/" + str(s, "id") + ".zip" + (token != null ? "?token=" + token : ""));
        }
        return view;
    }

    private List<JsonObject> views(List<JsonObject> issues, JsonObject account, String base) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject issue : issues) {
            views.add(issueView(issue, account, base));
        }
        return views;
    }

    /** The title's issues, newest first; only those in ids when ids is not null. */
    private List<JsonObject> issuesOf(String titleId, List<String> ids, JsonObject account, String base) {
        find("titles", "id", titleId);
        List<JsonObject> issues = new ArrayList<>();
        for (JsonObject issue : list("issues")) {
            if (titleId.equals(str(issue, "titleBundleId")) && (ids == null || ids.contains(str(issue, "id")))) {
                issues.add(issueView(issue, account, base));
            }
        }
        sortBy(issues, "publicationDate", true);
        return issues;
    }

    private static void filterBefore(List<JsonObject> issues, Map<String, String> params) {
        long before = params.containsKey("before") ? Long.parseLong(params.get("before")) : System.currentTimeMillis();
        for (int i = issues.size() - 1; i >= 0; i--) {
            if (issues.get(i).get("publicationDate").getAsLong() >= before) {
                issues.remove(i);
            }
        }
    }

    /** Issue field filters f.<field>=<value>, on the issue's fields or its metaDatas. */
    private static boolean fieldsMatch(JsonObject issue, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().startsWith("f.")) {
                String field = entry.getKey().substring(2);
                JsonElement value = issue.has(field) ? issue.get(field) : issue.getAsJsonObject("metaDatas").get(field);
                if (value == null || value.isJsonNull() || !(value.isJsonPrimitive() ? value.getAsString() : value.toString()).equals(entry.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    private void checkSourceAccess(JsonObject issue, JsonObject source, JsonObject account) {
        boolean open = "PREVIEW".equals(str(source, "type"))
                || (issue.get("price").isJsonNull() && !issue.get("restrictedAccess").getAsBoolean());
        if (!open && !rights(account).contains(str(issue, "id"))) {
            throw new Failure(403, "UnknownError", "the issue is not acquired");
        }
    }

    /** A ZIP of the source: manifest.json and one text file per page. */
    private byte[] zip(String[] ids, String token) throws IOException {
        if (ids.length != 2) {
            throw notFound(Arrays.toString(ids));
        }
        JsonObject issue;
        JsonObject source = null;
        synchronized (this) {
            issue = find("issues", "id", ids[0]);
            for (JsonElement element : issue.getAsJsonArray("sources")) {
                source = str(element.getAsJsonObject(), "id").equals(ids[1]) ? element.getAsJsonObject() : source;
            }
            if (source == null) {
                throw notFound(ids[1]);
            }
            checkSourceAccess(issue, source, token == null ? null : _tokens.get(token));
        }
        // A preview holds the first page only.
        int pages = "PREVIEW".equals(str(source, "type")) ? 1 : Math.max(1, numPages(issue));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JsonObject manifest = new JsonObject();
            manifest.addProperty("issueId", ids[0]);
            manifest.addProperty("sourceId", ids[1]);
            manifest.add("type", source.get("type"));
            manifest.add("format", source.get("format"));
            manifest.addProperty("numPages", pages);
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
            for (int n = 1; n <= pages; n++) {
                zip.putNextEntry(new ZipEntry("page_" + n + ".txt"));
                String text = issue.has("pages") ? issue.getAsJsonArray("pages").get(n - 1).getAsString() : str(issue, "description");
                zip.write(text.getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** A solid PNG whose colour comes from the id (mid tones, so text stays readable on it). */
    private static byte[] png(String id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.min(Math.max(width, 1), 2000), Math.min(Math.max(height, 1), 2000), BufferedImage.TYPE_INT_RGB);
        // The hash is spread so that ids that differ in one character get far-apart hues.
        int rgb = Color.HSBtoRGB(((id.hashCode() * 0x9E3779B9) >>> 16) / 65535f, 0.45f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** The envelope of API.md: total, offset, limit, moreToLoad and the page of items under kind. */
    private static JsonObject page(JsonObject answer, String kind, List<JsonObject> items, Map<String, String> params) {
        int offset = Math.max(0, num(params, "offset", 0));
        int limit = num(params, "limit", -1);
        int end = limit < 0 ? items.size() : Math.min(items.size(), offset + limit);
        JsonArray page = new JsonArray();
        for (int i = offset; i < end; i++) {
            page.add(items.get(i));
        }
        answer.addProperty("total", items.size());
        answer.addProperty("offset", offset);
        answer.addProperty("limit", limit);
        answer.addProperty("moreToLoad", end < items.size());
        answer.add(kind, page);
        return answer;
    }

    private static void sortBy(List<JsonObject> items, final String key, final boolean descending) {
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                JsonPrimitive x = a.getAsJsonPrimitive(key);
                JsonPrimitive y = b.getAsJsonPrimitive(key);
                int order = x.isNumber() ? Long.compare(x.getAsLong(), y.getAsLong()) : x.getAsString().compareToIgnoreCase(y.getAsString());
                return descending ? -order : order;
            }
        });
    }

    private List<JsonObject> list(String kind) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : _data.getAsJsonArray(kind)) {
            items.add(element.getAsJsonObject());
        }
        return items;
    }

    private JsonObject findOrNull(String kind, String key, String value) {
        for (JsonObject item : list(kind)) {
            if (value != null && value.equals(str(item, key))) {
                return item;
            }
        }
        return null;
    }

    private JsonObject find(String kind, String key, String value) {
        JsonObject item = findOrNull(kind, key, value);
        if (item == null) {
            throw notFound(value);
        }
        return item;
    }

    private static List<String> rights(JsonObject account) {
        List<String> rights = new ArrayList<>();
        if (account != null) {
            for (JsonElement right : account.getAsJsonArray("rights")) {
                rights.add(right.getAsString());
            }
        }
        return rights;
    }

    private static JsonObject required(JsonObject account) {
        if (account == null) {
            throw new Failure(401, "BadParameter", "a valid token is needed");
        }
        return account;
    }

    private static int numPages(JsonObject issue) {
        return issue.has("pages") ? issue.getAsJsonArray("pages").size() : 0;
    }

    private static boolean has(JsonObject item, String key, String value) {
        return item.has(key) && item.getAsJsonArray(key).contains(new JsonPrimitive(value));
    }

    private static String str(JsonObject item, String key) {
        JsonElement value = item.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static int num(Map<String, String> params, String key, int defaultValue) {
        return params.containsKey(key) ? Integer.parseInt(params.get(key)) : defaultValue;
    }

    private static List<String> ids(Map<String, String> params) {
        return ids(params, "ids");
    }

    private static List<String> ids(Map<String, String> params, String key) {
        return empty(params.get(key)) ? new ArrayList<String>() : Arrays.asList(params.get(key).split(","));
    }

    /** A JSON array of strings given in a body. */
    private static List<String> jsonIds(String array) {
        List<String> ids = new ArrayList<>();
        if (array != null) {
            for (JsonElement id : JsonParser.parseString(array).getAsJsonArray()) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    private static Failure notFound(String what) {
        return new Failure(404, "BadParameter", "not found: " + what);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
