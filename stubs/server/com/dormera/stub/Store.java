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
        for (JSONObject record : table(tableName)) {
            if (String.valueOf(value).equals(record.optString(field))) {
                return record;
            }
        }
        return null;
    }
}
