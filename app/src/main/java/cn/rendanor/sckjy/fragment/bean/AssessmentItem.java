package cn.rendanor.sckjy.fragment.bean;

/**
 * One assessment of the user (/api/assessment). The status is a number from 0 to 9.
 */
public class AssessmentItem {
    private String name;
    private int status;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
