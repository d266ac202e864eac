package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.security.SecureRandom;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in game server's side of the wire format (shared/notes/protocol.md 3.2 to 3.5): it reads
 * the client's request packets and writes response packets and headerless lists.
 * Part of the stand-in game server in stubs/, not of the project.
 */
public class Packet {
	public static final int MAGIC = 0xDB0C0012;

	public int command;
	public byte[] token = new byte[16];
	/** The session key of an encrypted request; its response is encrypted with it too */
	public byte[] key;
	public final List<Object> params = new ArrayList<Object>();
	private int next;

	/** Reads one request packet, decrypting it with the key of its encryption id; null at the end of the stream. */
	public static Packet read(InputStream in, Function<Integer, byte[]> keys) throws IOException {
		byte[] header = new byte[12];
		int n = in.readNBytes(header, 0, 12);
		if (n == 0)
			return null;
		if (n < 12)
			throw new IOException("Short packet header");
		ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		if (h.getInt() != MAGIC)
			throw new IOException("Wrong magic");
		int length = h.getInt();
		int encryptionID = h.getInt();
		Packet p = new Packet();
		byte[] iv = encryptionID != 0 ? in.readNBytes(16) : null;
		byte[] body = in.readNBytes(length);
		if (encryptionID != 0) {
			p.key = keys.apply(encryptionID);
			if (p.key == null)
				throw new IOException("Unknown encryption id " + encryptionID);
			body = aes(Cipher.DECRYPT_MODE, p.key, iv, body);
		}
		ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		p.command = b.getShort() & 0xFFFF;
		int count = b.getInt();
		b.get(p.token);
		for (int i = 0; i < count; i++)
			p.params.add(readParam(b));
		return p;
	}

	/** Reads the params of a headerless list until its end. */
	public static List<Object> readParams(byte[] data) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		List<Object> params = new ArrayList<Object>();
		while (b.hasRemaining())
			params.add(readParam(b));
		return params;
	}

	private static Object readParam(ByteBuffer b) throws IOException {
		int type = b.get();
		byte[] data = new byte[b.getInt()];
		b.get(data);
		switch (type) {
		case 1:
			return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
		case 2:
			return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getFloat();
		case 3:
			return new String(data, StandardCharsets.UTF_8);
		case 5:
			return data;
		case 6:
			return new String(new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes(), StandardCharsets.UTF_8);
		default:
			throw new IOException("Unknown param type " + type);
		}
	}

	public int nextI() {
		return (Integer) params.get(next++);
	}

	public String nextS() {
		return (String) params.get(next++);
	}

	public float nextF() {
		return (Float) params.get(next++);
	}

	public byte[] nextB() {
		return (byte[]) params.get(next++);
	}

	public boolean hasMore() {
		return next < params.size();
	}

	/** Params of a response: Integer, String or byte[]. */
	public static byte[] params(List<Object> params) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object o : params) {
			byte[] data;
			int type;
			if (o instanceof Integer) {
				type = 1;
				data = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((Integer) o).array();
			} else if (o instanceof String) {
				type = 3;
				data = ((String) o).getBytes(StandardCharsets.UTF_8);
			} else {
				type = 5;
				data = (byte[]) o;
			}
			out.write(type);
			out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
			out.writeBytes(data);
		}
		return out.toByteArray();
	}

	/**
	 * A response packet; status false is a server error whose first param is its message. With a
	 * key, it is encrypted with a fresh IV.
	 */
	public static byte[] response(boolean ok, List<Object> params, byte[] key) {
		byte[] body = params(params);
		byte[] data = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) (ok ? 1 : 0)).putInt(params.size()).put(body).array();
		byte[] iv = new byte[0];
		if (key != null) {
			iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			data = aes(Cipher.ENCRYPT_MODE, key, iv, data);
		}
		return ByteBuffer.allocate(12 + iv.length + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(MAGIC).putInt(data.length).putInt(key != null ? 2 : 0).put(iv).put(data).array();
	}

	public static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
