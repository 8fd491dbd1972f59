/*
 * Immutable value holder: the constructor takes the six strings in a fixed order, and each getter
 * returns one of them unchanged, so changing any value needs a new instance.
 */
package com.selrifen.v5.model;

/**
 * The stored user and the role the game set (Util.getUserRoleInfo), sent with tracking events.
 */
public class UserRoleInfo {

    private final String username;
    private final String user_id;
    private final String role_id;
    private final String role_name;
    private final String server_id;
    private final String server_name;

    /**
     * All six arguments are positional strings, so swapping two of them, for example role_id and
     * server_id, still compiles and sends the wrong values.
     */
    public UserRoleInfo(String username, String user_id, String role_id, String role_name,
                        String server_id, String server_name) {
        this.username = username;
        this.user_id = user_id;
        this.role_id = role_id;
        this.role_name = role_name;
        this.server_id = server_id;
        this.server_name = server_name;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }
}
