/*
 * Maps a one-letter PBS/Torque job state to a JobProgramStatusStrings name, folding several
 * scheduler states into queued or running. Any unlisted letter yields UNDETERMINED, and a null
 * code throws NullPointerException from the string switch.
 */
package ilib.server.grid.pbs;

import ilib.server.api.constants.JobProgramStatusStrings;

public class PbsConstantUtils {

    public static String getStatusStringForPBSLetter(String code){
        switch(code){
            case "C":
                return JobProgramStatusStrings.DONE.toString();
            case "Q":
            case "H": // held
            case "T": // being moved
            case "W": // waiting for its execution time
                return JobProgramStatusStrings.QUEUED_ACTIVE.toString();
            case "R":
            case "E": // exiting after having run
                return JobProgramStatusStrings.RUNNING.toString();
            default:
                return JobProgramStatusStrings.UNDETERMINED.toString();
        }
    }

}
