/*
 * Stand-in for Realm's Android library, which needs Realm's Gradle bytecode step and Android
 * native code and so can't run here: an in-memory store, shared by all threads for as long as the
 * process lives, with only the members this app calls.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one list of rows per model class in a static map; where() copies that list into a query,
 * and JSON import finds or creates rows by reflection and sets their fields in place.
 */
public class Realm {

    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final Realm INSTANCE = new Realm();
    private static RealmConfiguration defaultConfiguration;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("No default RealmConfiguration was set.");
        }
        // The same object goes to every thread and needs no closing, whereas real Realm gives out
        // per-thread instances.
        return INSTANCE;
    }

    /** Drops every stored object. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (TABLES) {
            TABLES.clear();
        }
        return true;
    }

    /**
     * This does nothing here, so writes need no open transaction, whereas real Realm throws
     * IllegalStateException when createOrUpdateAllFromJson runs outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (TABLES) {
            // Queries read a copy taken now, so rows imported later don't show up in them, unlike
            // Realm, whose results update live.
            return new RealmQuery<>((List<E>) (List<?>) new ArrayList<>(table(clazz)));
        }
    }

    /**
     * Each JSON object is matched to a stored row by its @PrimaryKey field and updated in place,
     * or added. Keys are field names; fields the JSON does not name keep their values.
     */
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        try {
            synchronized (TABLES) {
                for (int i = 0; i < json.length(); i++) {
                    upsert(clazz, json.getJSONObject(i));
                }
            }
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not import " + clazz.getSimpleName(), e);
        }
    }

    private static List<Object> table(Class<?> clazz) {
        List<Object> rows = TABLES.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            TABLES.put(clazz, rows);
        }
        return rows;
    }

    private static Object upsert(Class<?> clazz, JSONObject json)
            throws JSONException, ReflectiveOperationException {
        Object row = null;
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class) && json.has(field.getName())) {
                field.setAccessible(true);
                Object key = value(field.getType(), json.get(field.getName()));
                for (Object stored : table(clazz)) {
                    if (key.equals(field.get(stored))) {
                        row = stored;
                    }
                }
            }
        }
        if (row == null) {
            row = clazz.newInstance();
            table(clazz).add(row);
        }
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            Object value = json.get(field.getName());
            if (RealmList.class.isAssignableFrom(field.getType())) {
                Class<?> itemClass = (Class<?>) ((ParameterizedType) field.getGenericType())
                        .getActualTypeArguments()[0];
                JSONArray items = (JSONArray) value;
                RealmList<Object> list = new RealmList<>();
                for (int i = 0; i < items.length(); i++) {
                    list.add(upsert(itemClass, items.getJSONObject(i)));
                }
                field.set(row, list);
            } else if (RealmObject.class.isAssignableFrom(field.getType())) {
                field.set(row, value == JSONObject.NULL ? null : upsert(field.getType(), (JSONObject) value));
            } else if (value != JSONObject.NULL || !field.getType().isPrimitive()) {
                field.set(row, value(field.getType(), value));
            }
        }
        return row;
    }

    private static Object value(Class<?> type, Object json) {
        if (json == JSONObject.NULL) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return json instanceof Number ? ((Number) json).intValue() : Integer.parseInt(json.toString());
        } else if (type == boolean.class || type == Boolean.class) {
            return json instanceof Boolean ? json : Boolean.parseBoolean(json.toString());
        }
        return json.toString();
    }
}
