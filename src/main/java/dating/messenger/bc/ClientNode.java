/*
 * Wraps one socket.io client for one session. ClientNodeInit must run first, because it builds the
 * socket with the session in its query string. setClientCallback must be called before any event
 * fires. connect then registers handlers that pass connection events, pings and the "message" and
 * "alerte" payloads to that callback as text.
 */
package dating.messenger.bc;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * One socket.io connection to the push server for one session. The socket's events reach the
 * ClientCallback, each payload as JSON text.
 */
public class ClientNode {
    interface ClientCallback {
        void onConnect();

        void onDisconnect(String reason);

        void onConnectError(String reason);

        void onPing();

        void onMessage(String message);

        void onAlerte(String message);
    }

    private Socket socket;
    ClientCallback clientCallback;

    /** The server finds the session in the query parameter "session". */
    public void ClientNodeInit(String session, String serverUrl) throws URISyntaxException {
        IO.Options options = new IO.Options();
        options.query = "session=" + session;
        socket = IO.socket(serverUrl, options);
    }

    public void setClientCallback(ClientCallback callback) {
        clientCallback = callback;
    }

    public void connect() {
        // Each handler reads clientCallback at the moment its event fires, not when connect runs,
        // so it uses whichever callback is set at that time.
        socket.on(Socket.EVENT_CONNECT, args -> clientCallback.onConnect());
        socket.on(Socket.EVENT_DISCONNECT, args -> clientCallback.onDisconnect(text(args)));
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> clientCallback.onConnectError(text(args)));
        socket.on(Socket.EVENT_PING, args -> clientCallback.onPing());
        socket.on("message", args -> clientCallback.onMessage(text(args)));
        socket.on("alerte", args -> clientCallback.onAlerte(text(args)));
        socket.connect();
    }

    public void deconnect() {
        socket.disconnect();
    }

    /**
     * Uses the first event argument as the text, so a JSON array payload becomes its string form.
     * With no arguments it gives an empty string, and a null first argument gives "null".
     */
    private static String text(Object[] args) {
        return args.length > 0 ? String.valueOf(args[0]) : "";
    }
}
