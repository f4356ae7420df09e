package com.intellij.rml.dfa.ui;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Message strings of the engine, read from a .properties resource: {@code strings.properties} beside
 * {@code com.intellij.rml.dfa.RMLInstancesProvider} unless {@link #init} names another.
 */
public final class Messages
{
    /**
     * Absolute, so it resolves from the classpath root rather than this class's package.
     */
    private static final String DEFAULT_BUNDLE = "/com/intellij/rml/dfa/strings.properties";

    private static Properties strings;

    private Messages()
    {
    }

    /** Reads the messages from {@code url}. */
    public static synchronized void init(URL url)
    {
        Properties properties = new Properties();
        // A null URL, as for a missing resource, leaves no messages: every key then comes back as
        // !key!.
        if (url != null)
        {
            try (InputStream in = url.openStream())
            {
                properties.load(in);
            }
            catch (IOException e)
            {
                throw new IllegalStateException("Cannot read messages from " + url, e);
            }
        }
        // Set only after a full load, so a failed read keeps the earlier messages.
        strings = properties;
    }

    /** The message {@code key}, or {@code !key!} if there is none. */
    public static synchronized String getString(String key)
    {
        if (strings == null)
        {
            init(Messages.class.getResource(DEFAULT_BUNDLE));
        }
        String value = strings.getProperty(key);
        return value != null ? value : '!' + key + '!';
    }
}
