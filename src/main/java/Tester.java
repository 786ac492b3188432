/*
 * Checks a program's output files against reference copies and reports whether the work can be
 * handed in. main runs diffEs1 on three files, then diff on seven more. Each method reads the
 * reference as a classpath resource under output/ and the produced file from the working
 * directory, then compares them line by line. Any mismatch throws DiffException, which main
 * catches once, so the first failing file ends all later checks.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Tester {

    public static void main(String[] args) {
        Tester tester = new Tester();
        // Each name is both the produced file and, prefixed with output/, the reference resource.
        String[] fileStampa = {"OutputEs2.txt", "OutputEs3.txt", "OutputEs4.txt", "Output1Es5.txt", "Output2Es5.txt", "Output3Es5.txt", "Output4Es5.txt"};

        String risultato = "";
        // An IOException is caught below with no message, so the run ends after diff's stack trace
        // with neither verdict printed.
        try {
            String fileAttuale = "Stampa1Es1.txt";
            tester.diffEs1("output/" + fileAttuale, fileAttuale);

            fileAttuale = "Stampa2Es1.txt";
            tester.diffEs1("output/" + fileAttuale, fileAttuale);

            fileAttuale = "OutputRicercaEs1.txt";
            tester.diffEs1("output/" + fileAttuale, fileAttuale);

            for (int i = 0; i < fileStampa.length; i++) {
                fileAttuale = fileStampa[i];
                tester.diff("output/" + fileStampa[i], fileAttuale);
            }
            // Reached only if every comparison returned without throwing.
            risultato = "\nE' possibile consegnare il progetto\n";
            System.out.println(risultato);

        } catch (DiffException e) {
            // The details were already printed by the comparing method before it threw.
            risultato = "\nFINO A QUANDO QUESTO ERRORE PERSISTE NON PUOI CONSEGNARE\n";
            System.out.println(risultato);
        } catch (IOException e) {
            // Non rilanciare.
        }
    }

    /**
     * Every line must match exactly, except that blank or whitespace-only lines may trail at the
     * end of either file. On a mismatch it prints the line number and both contents, then throws
     * DiffException.
     */
    private void diff(String nameFileCorretto, String nameFileAttuale) throws DiffException, IOException {
        BufferedReader brCorretto = null;
        BufferedReader brAttuale = null;

        try {
            brCorretto = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(nameFileCorretto)));
            brAttuale = new BufferedReader(new FileReader(nameFileAttuale));

            // 1-based number of the line being compared. It also advances while the produced
            // file's trailing blank lines are skipped, so an extra non-blank line is reported with
            // its own number.
            int count = 1;
            String lineCorretta = brCorretto.readLine();
            String lineAttuale = brAttuale.readLine();
            while (lineCorretta != null && lineAttuale != null) {
                if (lineCorretta.equals(lineAttuale)) {
                    lineCorretta = brCorretto.readLine();
                    lineAttuale = brAttuale.readLine();
                    count++;
                } else {

                    System.out.println("File " + nameFileAttuale + " non corretto");
                    System.out.println("La riga n." + count + " contiene:");
                    System.out.println("<" + lineAttuale + ">");
                    System.out.println("mentre dovrebbe contenere:");
                    System.out.println("<" + lineCorretta + ">");
                    throw new DiffException();
                }
            }

            // verifico che le righe rimanenti siano vuote
            while (lineCorretta != null) {
                // A non-blank reference line left after the produced file ended means the output
                // is too short.
                if (!lineCorretta.trim().equals("")) {

                    System.out.println("File " + nameFileAttuale + " non corretto");
                    System.out.println("In fondo, manca la seguente riga:\n" + "<" + lineCorretta + ">");
                    throw new DiffException();
                } else {
                    lineCorretta = brCorretto.readLine();
                }
            }

            // Reached only once the reference is exhausted, so any remaining produced lines must
            // be blank.
            while (lineAttuale != null) {
                if (!lineAttuale.trim().equals("")) {

                    System.out.println("File " + nameFileAttuale + " non corretto");
                    System.out.println("La riga n." + count + " dovrebbe essere omessa.");
                    throw new DiffException();
                } else {
                    lineAttuale = brAttuale.readLine();
                    count++;
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
            // Read errors are printed and rethrown so that main stops, and the finally block still
            // closes both readers.
            throw e;
        } finally {
            // Close failures are only printed, so they never replace the comparison's own
            // exception or normal return.
            try {
                if (brCorretto != null) {
                    brCorretto.close();
                }

                if (brAttuale != null) {
                    brAttuale.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        System.out.println("Il file " + nameFileAttuale + " pare essere corretto");
    }

    /**
     * Same comparison as diff, except that a differing line is tolerated at the positions named
     * below, and that line is still consumed from both files.
     */
    private void diffEs1(String nameFileCorretto, String nameFileAttuale) throws DiffException, IOException {
        BufferedReader brCorretto = null;
        BufferedReader brAttuale = null;

        try {
            brCorretto = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(nameFileCorretto)));
            brAttuale = new BufferedReader(new FileReader(nameFileAttuale));

            int count = 1;
            String lineCorretta = brCorretto.readLine();
            String lineAttuale = brAttuale.readLine();
            while (lineCorretta != null && lineAttuale != null) {
                if (lineCorretta.equals(lineAttuale)) {
                    lineCorretta = brCorretto.readLine();
                    lineAttuale = brAttuale.readLine();
                } else if (count == 5 || (count - 5) % 6 == 0) {
                    // la riga 5 e ogni sesta successiva possono differire
                    lineCorretta = brCorretto.readLine();
                    lineAttuale = brAttuale.readLine();
                } else {
                    System.out.println("File " + nameFileAttuale + " non corretto");
                    System.out.println("La riga n." + count + " contiene:");
                    System.out.println("<" + lineAttuale + ">");
                    System.out.println("mentre dovrebbe contenere:");
                    System.out.println("<" + lineCorretta + ">");
                    throw new DiffException();
                }

                count++;
            }

            // verifico che le righe rimanenti siano vuote
            while (lineCorretta != null) {
                if (!lineCorretta.trim().equals("")) {

                    System.out.println("File " + nameFileAttuale + " non corretto");
                    System.out.println("In fondo, manca la seguente riga:\n" + "<" + lineCorretta + ">");
                    throw new DiffException();
                } else {
                    lineCorretta = brCorretto.readLine();
                }
            }

            while (lineAttuale != null) {
                if (!lineAttuale.trim().equals("")) {

                    System.out.println("File " + nameFileAttuale + " non corretto");
                    System.out.println("La riga n." + count + " dovrebbe essere omessa.");
                    throw new DiffException();
                } else {
                    lineAttuale = brAttuale.readLine();
                    count++;
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (brCorretto != null) {
                    brCorretto.close();
                }

                if (brAttuale != null) {
                    brAttuale.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        System.out.println("Il file " + nameFileAttuale + " pare essere corretto");
    }

    /**
     * Unchecked, so the throws clauses are optional. Only the no-argument constructor is used
     * here.
     */
    private class DiffException extends RuntimeException {
        public DiffException(String msg) {
            super(msg);
        }

        public DiffException() {
            super();
        }
    }
}
