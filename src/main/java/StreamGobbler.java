import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains one output stream of a running tool on its own thread. Every line read is appended,
 * with "\n", to s, which the analysers show as the solver's messages while the tool runs.
 */
public class StreamGobbler extends Thread {
    InputStream is;
    public String s;

    public StreamGobbler(InputStream is, String s) {
	this.is = is;
	this.s = s;
    }

    public void run() {
	try {
	    BufferedReader br = new BufferedReader(new InputStreamReader(is));
	    String line = br.readLine();
	    while (line != null) {
		s = s + line + "\n";
		line = br.readLine();
	    }
	}
	catch (IOException ex) {
	}
    }
}
