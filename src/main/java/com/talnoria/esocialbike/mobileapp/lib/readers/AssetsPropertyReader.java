package com.talnoria.esocialbike.mobileapp.lib.readers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the assets folder and gives its values by key.
 * A list value is written comma separated: key=first,second,third
 */
public class AssetsPropertyReader {

    private final Context context;
    private final Properties properties = new Properties();

    public AssetsPropertyReader(Context context) {
        this.context = context;
    }

    /**
     * Loads the given file of the assets into this reader.
     *
     * @param fileName name of the properties file in the assets
     * @return the properties read
     * @throws IOException when the file cannot be read
     */
    public Properties getProperties(String fileName) throws IOException {
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            properties.load(inputStream);
        }
        return properties;
    }

    public String getValueFromKey(String key) {
        return properties.getProperty(key);
    }

    /**
     * @return the comma separated values of the key, trimmed; an empty array when the key is absent
     */
    public String[] getArrayFromKey(String key) {
        String value = properties.getProperty(key);
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        return value.trim().split("\\s*,\\s*");
    }
}
