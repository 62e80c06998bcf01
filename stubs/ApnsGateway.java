/*
 * Stand-in for Apple's push gateway, a server that commands devices: a TLS listener that reads the
 * enhanced binary notifications, logs each one's token and payload, and answers an invalid-token
 * error (then closes the connection) for a token that is not 32 bytes.
 * Run: java stubs/ApnsGateway.java KEYSTORE PASSWORD [PORT]   (PORT defaults to 2195)
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApnsGateway {

	public static void main(String[] args) throws Exception {
		char[] password = args[1].toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[0])) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 2195;
		ServerSocket server = context.getServerSocketFactory().createServerSocket(port);
		System.out.println("APNs stand-in on port " + port);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int command = in.readUnsignedByte();
				if (command != 1) {
					System.out.println("unsupported command " + command);
					return;
				}
				int identifier = in.readInt();
				in.readInt(); // expiry
				byte[] token = new byte[in.readUnsignedShort()];
				in.readFully(token);
				byte[] payload = new byte[in.readUnsignedShort()];
				in.readFully(payload);
				StringBuilder hex = new StringBuilder();
				for (byte b : token) {
					hex.append(String.format("%02x", b));
				}
				System.out.println("notification " + identifier + " token=" + hex + " payload="
						+ new String(payload, StandardCharsets.UTF_8));
				System.out.flush();
				if (token.length != 32) {
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					out.writeByte(8);
					out.writeByte(8); // invalid token
					out.writeInt(identifier);
					out.flush();
					System.out.println("refused " + identifier + ": invalid token");
					return;
				}
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (Exception e) {
			System.out.println("connection error: " + e);
		}
	}
}
