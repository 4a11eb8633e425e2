package ilib.server.grid.pbs;

import ilib.server.api.constants.JobProgramStatusStrings;

public class PbsConstantUtils {

    public static String getStatusStringForPBSLetter(String code){
        switch(code){
            case "C":
                return JobProgramStatusStrings.DONE.toString();
            case "Q":
                return JobProgramStatusStrings.QUEUED_ACTIVE.toString();
            case "R":
                return JobProgramStatusStrings.RUNNING.toString();
            default:
                return "constant not defined";
        }
    }

}
