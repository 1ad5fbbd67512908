/*
 * Holds one user's name, password, numeric id and token, set once by the constructor and only read
 * afterwards; UserFragment shows the name and sends the id and token with its requests.
 */
package cn.rendanor.sckjy.bean;

/**
 * The logged-in user as kept in the "login" preferences (see CommonUtils).
 */
public class UserSp {
    private String name;
    private String pwd;
    private int user_id;
    private String token;

    public UserSp(String name, String pwd, int user_id, String token) {
        this.name = name;
        this.pwd = pwd;
        this.user_id = user_id;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getPwd() {
        return pwd;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }
}
