package cn.rendanor.sckjy.bean;

/**
 * One message of the user, parsed by Gson from /api/message/<id> and shown in MyDialog. Not to be
 * mixed up with android.os.Message.
 */
public class Message {
    private int id;
    private String title;
    private String content;
    private String created_at;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }
}
