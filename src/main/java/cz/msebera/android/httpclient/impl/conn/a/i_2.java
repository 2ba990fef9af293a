package cz.msebera.android.httpclient.impl.conn.a;

@Deprecated
public class i_2 {

    private h_2 a;
    private boolean b;

    public void a(h_2 connection) {
        this.a = connection;
        if (b) {
            connection.b();
        }
    }

}
