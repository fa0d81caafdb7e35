/*
 * SSL socket factory for an HttpsURLConnection whose URL may name an IP while its Host header
 * names the server. The layered createSocket, used when TLS runs over an already connected socket,
 * hands the Host header value to the default factory as the peer and sets it as the SNI server
 * name unless it is itself an IPv4 literal. The other createSocket methods and both cipher suite
 * lists go straight to the default factory unchanged.
 */
package com.selteto.common.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for a connection that may go to a resolved IP: the server name sent (SNI) is the
 * connection's "Host" header, i.e. the real host name, rather than the IP.
 */
public class TlsSniSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory mDelegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final String mHost;

    public TlsSniSocketFactory(HttpsURLConnection conn) {
        // Read once here, so the Host header must be set on the connection before this factory is
        // built; a null header makes the socket's own host the peer.
        mHost = conn.getRequestProperty("Host");
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        String peerHost = mHost != null ? mHost : host;
        SSLSocket socket = (SSLSocket) mDelegate.createSocket(s, peerHost, port, autoClose);
        // SNI names may not be IP literals, so an IPv4 peer is sent without a server name.
        if (!UnitlsKt.isIPv4(peerHost)) {
            SSLParameters parameters = socket.getSSLParameters();
            parameters.setServerNames(Collections.singletonList(new SNIHostName(peerHost)));
            socket.setSSLParameters(parameters);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return mDelegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return mDelegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return mDelegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return mDelegate.createSocket(address, port, localAddress, localPort);
    }
}
