/*
 * Runs shell commands by starting sh, or su for root, writing each command to the shell's stdin
 * followed by exit, then collecting stdout, stderr and the exit code into a CommandResult. Every
 * public run method builds a command array and passes it to execute. execute owns the process and
 * its streams, and closes and destroys them before it returns. Errors are printed rather than
 * thrown, so callers read failure from the exit code.
 */
package app.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class Shell {
    public static final String SU = "su";
    public static final String SH = "sh";
    public static final String EXIT_COMMAND = "exit\n";
    public static final String NEWLINE = "\n";

    /**
     * Root counts as available when su runs echo and exits with code 0. If su cannot start, the
     * code stays -1. The output text is discarded.
     */
    public static boolean isRootAvailable() {
        CommandResult result = runCommandOutput("echo root", true, false);
        return result.exitCode == 0;
    }

    /**
     * Keeps the stdout and stderr text in the result; the Output variants let the caller drop it.
     */
    public static CommandResult runCommand(String command, boolean root) {
        return execute(new String[] {command}, root, true);
    }

    public static CommandResult runCommandOutput(String command, boolean root, boolean out) {
        return execute(new String[] {command}, root, out);
    }

    public static CommandResult runCommands(List<String> commands, boolean root) {
        // A null list reaches execute as a null array and yields exit code -1.
        return execute(commands == null ? null : commands.toArray(new String[0]), root, true);
    }

    public static CommandResult runCommandsOutput(List<String> commands, boolean root, boolean out) {
        return execute(commands == null ? null : commands.toArray(new String[0]), root, out);
    }

    public static CommandResult runCommandArray(String[] commands, boolean root) {
        return execute(commands, root, true);
    }

    public static CommandResult execute(String[] commands, boolean root, boolean out) {

        // No process is started for a null or empty array; the result has exit code -1 and null
        // texts.
        if (commands == null || commands.length == 0)
            return new CommandResult(-1, null, null);

        // Stays -1 when starting the shell, writing to it or waiting on it throws.
        int exitCode = -1;

        Process process = null;
        DataOutputStream os = null;
        BufferedReader is = null;
        BufferedReader es = null;
        StringBuilder output = null;
        StringBuilder erroutput = null;
        String shellname;

        try {
            shellname = root ? SU : SH;
            process = Runtime.getRuntime().exec(shellname);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped. Each command is written as bytes in the platform
                // default charset plus a newline, so three commands run as three shell lines in
                // one session.
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes(NEWLINE);
                    os.flush();
                }
            }
            // Without the trailing exit the shell keeps waiting on stdin and the reads below never
            // end.
            os.writeBytes(EXIT_COMMAND);
            os.flush();
            // Both pipes are read before waitFor, stderr on a thread of its own, so that no output
            // fills a pipe buffer and stalls the shell; with out false the text is read and dropped.
            output = new StringBuilder();
            final StringBuilder errText = erroutput = new StringBuilder();
            final BufferedReader errReader = es = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            Thread errThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String errLine;
                        while ((errLine = errReader.readLine()) != null) {
                            // Lines are appended without separators, so error lines a and b arrive
                            // as ab.
                            errText.append(errLine);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            errThread.start();
            String line;
            is = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = is.readLine()) != null) {
                // As with stderr, lines are joined without separators.
                output.append(line);
            }
            // Joining the stderr thread before waitFor ensures errText is complete before the
            // result is built.
            errThread.join();
            exitCode = process.waitFor();
            // With out false both texts become null, but the exit code is still returned.
            if (!out) {
                output = null;
                erroutput = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams are closed and the process is destroyed on every path, including after an
            // exception.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (es != null){
                    es.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (process != null) {
                process.destroy();
            }
        }

        return new CommandResult(exitCode, output == null ? null : output.toString(), erroutput == null ? null : erroutput.toString());
    }

    /**
     * Holds the exit code plus the stdout and stderr text. Either text is null when output was not
     * requested or no process ran.
     */
    public static class CommandResult {
        public int exitCode;
        public String output;
        public String errorOutput;

        /**
         * Leaves both texts null.
         */
        public CommandResult(int exitCode) {
            this.exitCode = exitCode;
        }

        public CommandResult(int exitCode, String output, String errorOutput) {
            this.exitCode = exitCode;
            this.output = output;
            this.errorOutput = errorOutput;
        }
    }
}
