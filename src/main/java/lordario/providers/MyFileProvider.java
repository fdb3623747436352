/*
 * Empty subclass of the androidx FileProvider that inherits all behavior unchanged.
 */
package lordario.providers;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
