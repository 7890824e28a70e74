/*
 * Opens classpath resources as buffered streams, turning a missing resource into
 * FileNotFoundException instead of null.
 */
package pinyin;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class ResourceLoader {

    private ResourceLoader() {
    }

    /** Opens a resource of the classpath, e.g. "/pinyindb/unicode_to_hanyu_pinyin.txt". */
    static InputStream open(String name) throws FileNotFoundException {
        // A leading "/" resolves from the classpath root; other names resolve relative to this
        // class's package.
        InputStream in = ResourceLoader.class.getResourceAsStream(name);
        if (in == null)
            throw new FileNotFoundException(name);
        return new BufferedInputStream(in);
    }
}
