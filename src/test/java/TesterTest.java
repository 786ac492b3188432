/*
 * Tests the Tester program end to end. Before each test, copyExpectedFiles writes unaltered copies
 * of the shipped expected files into a fresh temporary working directory. A test may then rewrite
 * one copy through edit, launch Tester in a child JVM with run, and assert on its combined output.
 * Loops that alter several files restore each one with an empty edit before the next iteration, so
 * only one file is ever wrong at a time.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Tester's main in a child JVM whose working directory holds copies of the shipped expected
 * files, some of them changed, and checks what it prints.
 */
class TesterTest {

    /**
     * These are the ten files whose copies are written before every test; acceptsRightOutputs
     * expects a "pare essere corretto" line for each.
     */
    private static final String[] FILES = {"Stampa1Es1.txt", "Stampa2Es1.txt", "OutputRicercaEs1.txt", "OutputEs2.txt",
        "OutputEs3.txt", "OutputEs4.txt", "Output1Es5.txt", "Output2Es5.txt", "Output3Es5.txt", "Output4Es5.txt"};
    /**
     * Every verdict test looks for this text or KO; the missing-file test expects neither.
     */
    private static final String OK = "E' possibile consegnare il progetto";
    private static final String KO = "FINO A QUANDO QUESTO ERRORE PERSISTE NON PUOI CONSEGNARE";

    @TempDir
    Path dir;

    @BeforeEach
    void copyExpectedFiles() throws IOException {
        for (String name : FILES) {
            // An empty change writes the resource copy exactly as shipped.
            edit(name, lines -> { });
        }
    }

    private List<String> expected(String name) throws IOException {
        // The leading slash resolves the name from the classpath root, not from this class's
        // package.
        try (InputStream in = getClass().getResourceAsStream("/output/" + name)) {
            // The list is copied into an ArrayList because toList() is unmodifiable, and edit's
            // changes call set, remove and addAll on it.
            return new ArrayList<>(new String(in.readAllBytes()).lines().toList());
        }
    }

    /** Writes the expected copy of name, changed by change, to the working directory. */
    private void edit(String name, Consumer<List<String>> change) throws IOException {
        List<String> lines = expected(name);
        change.accept(lines);
        // Files.write ends every line, including the last, with the line separator.
        Files.write(dir.resolve(name), lines);
    }

    /** Starts Tester; the folder cp, ahead on the classpath, may hold other expected files. */
    private String run() throws Exception {
        // Putting dir/cp first lets its resources win over those on the test classpath; the folder
        // need not exist.
        String classpath = dir.resolve("cp") + File.pathSeparator + System.getProperty("java.class.path");
        // The child uses the same java executable as the test JVM and runs in the temporary
        // directory, so Tester finds the copies by their bare names.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, "Tester").directory(dir.toFile()).redirectErrorStream(true).start();
        // Stderr is merged into stdout so stack traces appear in the returned text, and the stream
        // is read to its end before waitFor.
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }

    @Test
    void acceptsRightOutputs() throws Exception {
        String out = run();
        for (String name : FILES) {
            assertTrue(out.contains("Il file " + name + " pare essere corretto\n"), name);
        }
        assertTrue(out.contains(OK));
        assertFalse(out.contains("non corretto"));
    }

    @Test
    void es1LinesFiveAndEverySixthAfterMayDifferOthersMayNot() throws Exception {
        edit("Stampa1Es1.txt", lines -> {
            lines.set(4, "altro");
            lines.set(10, "altro");
        });
        assertTrue(run().contains(OK));

        edit("OutputRicercaEs1.txt", lines -> {
            lines.set(4, "altro");
            lines.set(5, "sbagliata");
        });
        String out = run();
        assertTrue(out.contains("File OutputRicercaEs1.txt non corretto\nLa riga n.6 contiene:\n<sbagliata>\n"));
        assertTrue(out.contains(KO));
    }

    @Test
    void refusesWrongFileAtItsFirstDifferingLine() throws Exception {
        edit("OutputEs3.txt", lines -> {
            lines.set(1, "sbagliata");
            lines.set(2, "sbagliata");
        });
        String out = run();
        assertTrue(out.contains("Il file OutputEs2.txt pare essere corretto\nFile OutputEs3.txt non corretto\n"
                + "La riga n.2 contiene:\n<sbagliata>\nmentre dovrebbe contenere:\n<" + expected("OutputEs3.txt").get(1) + ">\n"));
        // Tester stops at the first wrong file, so OutputEs4, which comes after it, is never
        // mentioned.
        assertFalse(out.contains("OutputEs4.txt"));
        assertTrue(out.strip().endsWith(KO));
    }

    @Test
    void reportsMissingAndExtraLastLines() throws Exception {
        for (String name : List.of("Stampa2Es1.txt", "OutputEs4.txt")) {
            List<String> lines = expected(name);
            edit(name, changed -> changed.remove(changed.size() - 1));
            String out = run();
            assertTrue(out.contains("File " + name + " non corretto\nIn fondo, manca la seguente riga:\n<"
                    + lines.get(lines.size() - 1) + ">\n"), name);
            assertTrue(out.contains(KO));

            // the number counts the blank lines before the extra one
            edit(name, changed -> changed.addAll(List.of("", " ", "in piu'")));
            out = run();
            // With n original lines, "in piu'" becomes line n+3, after the two blank ones.
            assertTrue(out.contains("File " + name + " non corretto\nLa riga n." + (lines.size() + 3)
                    + " dovrebbe essere omessa.\n"), name);
            assertTrue(out.contains(KO));
            // The copy is restored so that the next name is tested against a correct file.
            edit(name, changed -> { });
        }
    }

    @Test
    void allowsBlankLinesAtTheEndOfEitherFile() throws Exception {
        // Blank and space-only lines are appended to the cp/output resources for two files, and to
        // the written copies for two others.
        Path override = Files.createDirectories(dir.resolve("cp/output"));
        for (String name : List.of("Stampa1Es1.txt", "OutputEs3.txt")) {
            List<String> lines = expected(name);
            lines.addAll(List.of("", " "));
            Files.write(override.resolve(name), lines);
        }
        edit("Stampa2Es1.txt", lines -> lines.addAll(List.of("", " ")));
        edit("OutputEs4.txt", lines -> lines.addAll(List.of("", " ")));
        assertTrue(run().contains(OK));
    }

    @Test
    void missingOutputFilePrintsStackTraceAndNoVerdict() throws Exception {
        for (String name : List.of("Stampa1Es1.txt", "OutputEs2.txt")) {
            Files.delete(dir.resolve(name));
            String out = run();
            assertTrue(out.contains("java.io.FileNotFoundException: " + name), name);
            // Without the file, Tester fails before printing any verdict.
            assertFalse(out.contains(OK) || out.contains(KO), name);
            edit(name, lines -> { });
        }
    }
}
