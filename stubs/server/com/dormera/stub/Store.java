/*
 * Part of the stand-in server (see StubServer): the data that the app's own calls make, kept in
 * memory. Each table is a list of JSON records with an "id" that the store hands out.
 */
package com.dormera.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private int nextId = 1;

    public List<JSONObject> table(String name) {
        List<JSONObject> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(name, table);
        }
        return table;
    }

    /** Adds a record to a table, giving it the next id. */
    public JSONObject insert(String tableName, JSONObject record) throws Exception {
        record.put("id", nextId++);
        table(tableName).add(record);
        return record;
    }

    /** The record of a table with the given value in a field, or null. */
    public JSONObject find(String tableName, String field, Object value) {
        return findBy(tableName, field, value);
    }

    /** The record with the given id, or null. */
    public JSONObject get(String tableName, Object id) {
        return find(tableName, "id", id);
    }

    /** The records of a table, newest first. */
    public List<JSONObject> all(String tableName) {
        List<JSONObject> found = new ArrayList<>(table(tableName));
        java.util.Collections.reverse(found);
        return found;
    }

    /** The records of a table with the given value in a field, newest first. */
    public List<JSONObject> where(String tableName, String field, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : table(tableName)) {
            if (matches(record, new Object[]{field, value})) {
                found.add(0, record);
            }
        }
        return found;
    }

    /** The first record that has every given field and value (field, value, field, value ...), or null. */
    public JSONObject findBy(String tableName, Object... fieldsAndValues) {
        for (JSONObject record : table(tableName)) {
            if (matches(record, fieldsAndValues)) {
                return record;
            }
        }
        return null;
    }

    /** Removes the records that have every given field and value; answers how many went. */
    public int delete(String tableName, Object... fieldsAndValues) {
        List<JSONObject> table = table(tableName);
        int before = table.size();
        for (int i = table.size() - 1; i >= 0; i--) {
            if (matches(table.get(i), fieldsAndValues)) {
                table.remove(i);
            }
        }
        return before - table.size();
    }

    private static boolean matches(JSONObject record, Object[] fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            if (!String.valueOf(fieldsAndValues[i + 1]).equals(record.optString((String) fieldsAndValues[i]))) {
                return false;
            }
        }
        return true;
    }
}
