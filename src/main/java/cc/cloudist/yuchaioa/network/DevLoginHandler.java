/*
 * Runs the same login flow as LoginHandler against a different host by overriding getLoginHost.
 */
package cc.cloudist.yuchaioa.network;

/**
 * LoginHandler against the test environment.
 */
public class DevLoginHandler extends LoginHandler {

    public DevLoginHandler(CallBack callBack) {
        super(callBack);
    }

    @Override
    protected String getLoginHost() {
        return "oadev01.company.example";
    }
}
