/*
 * Holds one CPI registration as public fields: id, package, time, extra parameters and status, set
 * from the constructor's arguments.
 */
package net.dranoto.sdk.entity;

import java.util.HashMap;

public class RegistCPI {
    public int id;
    public String pkg;
    public long time;
    public HashMap<String, String> params;
    public String status;

    public RegistCPI(int id, String pkg, long time, HashMap<String, String> params, String status) {
        this.id = id;
        this.pkg = pkg;
        this.time = time;
        this.params = params;
        this.status = status;
    }
}
