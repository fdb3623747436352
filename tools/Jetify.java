/*
 * Pairs the command-line arguments into input and output archives, then has Jetifier's processor,
 * loaded with its default configuration, rewrite each input into its paired output.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Rewrites support-library AARs to AndroidX: java Jetify.java IN.aar OUT.aar [IN OUT ...]. */
public class Jetify {
  public static void main(String[] args) {
    Set<FileMapping> files = new HashSet<>();
    // Arguments are read two at a time, so a trailing unpaired argument is ignored.
    for (int i = 0; i + 1 < args.length; i += 2) files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
    Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
        false, false, true, false, false, null);
    p.transform(files, true);
  }
}
