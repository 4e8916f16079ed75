/*
 * Part of the stand-ins (stubs/): reads their settings (the location fix, the share platforms'
 * profiles) from stubs/stand-ins.properties, or the file -Dstandins.file names.
 */
package standins;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public final class StandInSettings {
	private StandInSettings() {
	}

	public static Properties load() throws IOException {
		Properties p = new Properties();
		Reader in = new InputStreamReader(new FileInputStream(
				new File(System.getProperty("standins.file", "stubs/stand-ins.properties"))), "UTF-8");
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}
}
