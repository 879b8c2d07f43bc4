import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs Remmex as users do, in a child JVM of its own (Remmex keeps its options in static fields
 * and exits the JVM on a usage error), with java.io.tmpdir set to the given folder.
 */
class RemmexRun {

	final int exitCode;

	final String output;

	final Path out;

	RemmexRun(Path tmp, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-Djava.io.tmpdir=" + tmp, "Remmex"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		exitCode = process.waitFor();
		out = tmp.resolve("Remmex");
	}

	/** Writes a model into tmp and returns its path. */
	static String model(Path tmp, String name, String text) throws IOException {
		return Files.writeString(tmp.resolve(name), text).toString();
	}

	String read(String file) throws IOException {
		return Files.readString(out.resolve(file));
	}
}
