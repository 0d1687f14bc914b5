package com.lorlabex.tools.http;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a request sends: named values (the query of a GET, the form of a POST; with a file or a
 * Uri added, a POST sends them all as multipart), or a JSON text given by json().
 */
public class KGRequestBody {
    final Map<String, String> params = new LinkedHashMap<>();
    /** Each part is {name, File or Uri}; a name may repeat ("files[]"). */
    final List<Object[]> files = new ArrayList<>();
    String json;

    public KGRequestBody add(String key, String value) {
        params.put(key, value);
        return this;
    }

    public KGRequestBody addFile(String name, java.io.File file) {
        files.add(new Object[]{name, file});
        return this;
    }

    public KGRequestBody addUri(String name, Uri uri) {
        files.add(new Object[]{name, uri});
        return this;
    }

    public KGRequestBody json(String json) {
        this.json = json;
        return this;
    }
}
