/*
 * Keeps the signed-in account in one shared, lazily created instance; of its fields only the login
 * flag reports changes to observers, through setIsLogin.
 */
package lantevex.com.szhomeautomation.model;

import lantevex.com.szhomeautomation.observer.SzObservable;

public class User extends SzObservable {
    private static User instance;
    private String username;
    private String password;
    private boolean isLogin;
    private String accessToken;

    private User() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public void clearUserData() {
        this.username = null;
        this.password = null;
        this.accessToken = null;
        setIsLogin(false);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean login) {
        // Passes only when the new value differs from the current one: true while logged in fails
        // the outer test, false while logged out fails the inner one, so observers get one
        // notification per real change.
        if (!isLogin || !login) {
            if (isLogin || login) {
                isLogin = login;
                notifyObs(isLogin);
            }
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessTocken(String token) {
        this.accessToken = token;
    }


}
