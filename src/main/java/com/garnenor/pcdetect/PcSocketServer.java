/*
 * Serves one TCP request per runOperation call: it listens on a fixed port, accepts one client,
 * reads one request, writes one length-prefixed reply and broadcasts that a PC reached the device.
 * Operation 1 replies with an availability marker carrying the session's page anchor; other
 * operations reply with the app user agent or device name. The selector and server channel are
 * fields, so a stop receiver on another thread can close the channel and wake the selector out of
 * its blocking select.
 */
package com.garnenor.pcdetect;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garnenor.homeloader.utils.DeviceUtils;
import com.garnenor.signature2.SignatureSession;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class PcSocketServer {

	private ServerSocketChannel serverChannel;
	/**
	 * Volatile because stop receivers call wakeup on it from the main thread.
	 */
	volatile Selector selector;
	/**
	 * Counts accepted clients across calls, since the services reuse one instance in their loop.
	 */
	private int clientCount;

	private SignatureSession session;

	protected String lastRequest;

	public PcSocketServer() {
		super();
		session = SignatureSession.getInstance();
	}

	/**
	 * Big-endian four-byte encoding used as the reply length prefix: 300 (0x12C) becomes 00 00 01
	 * 2C.
	 */
	public static byte[] intToBytes(final int v) {
		final byte[] bytes = new byte[4];
		for (int i = 0; i < bytes.length; i++) {
			bytes[(bytes.length - i) - 1] = (byte) ((v >> (8 * i)) & 0xFF);
		}
		return bytes;
	}

	/**
	 * Blocks until a registered channel is ready and returns the first selected key, or null if
	 * the selector is closed or selection throws.
	 */
	protected SelectionKey selectReadyKey(final Selector selector) {
		try {
			if (selector.isOpen()) {
				selector.select();

				Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
				SelectionKey result = null;
				if (iter.hasNext()) {
					result = iter.next();
				}
				return result;
			}
		} catch (final Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	public ServerSocketChannel getServerChannel() {
		return this.serverChannel;
	}

	public void runOperation(final int operation, final Context context) {
		ByteBuffer buffer = ByteBuffer.allocate(4096);
		int currentReceived = -1;
		
		// Operation 1 answers availability queries, any other one serves device info.
		final int port = operation == 1 ? 50051 : 50052;
		SocketChannel currentClient = null;

		try {
			Log.e("SocketOperations", "Starting Operation " + operation
					+ " at port " + port);

			// A fresh selector and non-blocking server channel are opened for each call; the
			// finally block closes them so the next call can bind the port again.
			selector = Selector.open();
			serverChannel = ServerSocketChannel.open();
			serverChannel.configureBlocking(false);
			serverChannel.socket()
					.bind(new java.net.InetSocketAddress(port));
			serverChannel.register(selector, SelectionKey.OP_ACCEPT);

			if(!selector.isOpen()){
				selector = Selector.open();
			}
			
			// Blocks until a connection is pending or a stop receiver calls wakeup; after a wakeup
			// no key is selected, and the method falls through to cleanup.
			int channels = selector.select();
			Log.d("SocketOperations",
					"the number of channels that are ready for operation: "
							+ channels);

			Iterator<SelectionKey> iter = selector.selectedKeys().iterator();
			SelectionKey key;
			if (iter.hasNext()) {
				key = iter.next();
				Log.d("SocketOperations", "Inside Iteration : " + key);
				// remove the current entry from the iterator to avoid
				// duplication
				iter.remove();
				if (key.isAcceptable()) {
					ServerSocketChannel server = (ServerSocketChannel) key
							.channel();
					// Accept the new connection
					Log.d("SocketOperations",
							"Accept new connection............");
					currentClient = server.accept();
					currentClient.configureBlocking(false);
					Socket soc = currentClient.socket();
					Log.d("SocketOperations", "Client socket info : " + soc);
					// The attachment records the client's remote port and an id that increases
					// with each client.
					currentClient.register(
							selector, SelectionKey.OP_READ,
							new ClientInfo(this, soc.getPort(), clientCount++));
					// read data
					key = selectReadyKey(selector);
					// Left on end of stream or after the first reply is written.
					while (true) {
						if (key.isReadable()) {
							currentReceived = currentClient.read(buffer);
							// read returns -1 once the client has closed its side; no reply is
							// sent then.
							if (currentReceived == -1) {
								break;
							}
							byte[] bf = buffer.array();
							// Decodes only the bytes of this read with the default charset;
							// clearing the buffer afterwards makes the next read start at index 0.
							lastRequest = new String(bf, 0,
									currentReceived);
							key.interestOps(SelectionKey.OP_READ);
							buffer.clear();
							// write data
							key.interestOps(SelectionKey.OP_WRITE);
							// With interest switched to write, waits for a ready key before
							// building the reply.
							SelectionKey writeKey = selectReadyKey(selector);

							String response;
							ByteBuffer responseBuffer = ByteBuffer.allocate(4096);
							if (writeKey.isWritable()) {
								
								// The single marker is replaced by the session's page anchor, so
								// an anchor A gives <AVAILABILITY>DONEA<AVAILABILITY>.
								if(operation == 1) {
									final String marker = "?";
									response = "<AVAILABILITY>DONE" + marker + "<AVAILABILITY>";
									response = response.replace(marker, this.session.getPageAnchor());
									byte[] out = response.getBytes();
									responseBuffer.put(intToBytes(out.length));
									responseBuffer.put(out);
									responseBuffer.flip();
								} else {
									// The whole request must equal the version query apart from
									// case; any other text, even the query with a trailing
									// newline, gets the device name.
									if(this.lastRequest != null && this.lastRequest.equalsIgnoreCase("<Query>VERSIONNUMBER</Query>")) {
										response = DeviceUtils.getAppUserAgent(context);
									} else {
										response = DeviceUtils.getDeviceName(context);
									}
									
									// The frame is a 4-byte length followed by the encoded bytes,
									// so a 10-byte reply fills 14 bytes; a reply over 4092 bytes
									// overflows the buffer and ends the call through the catch.
									byte[] out = response.getBytes();
									responseBuffer.put(intToBytes(out.length));
									responseBuffer.put(out);
									responseBuffer.flip();
								}
								
								// A single non-blocking write; its returned count is logged along
								// with the request and reply.
								int bytesWritten = currentClient
										.write(responseBuffer);
								Log.d("SocketOperations", this.lastRequest + 
										" => Bytes Written [" + bytesWritten + "]:" + response);
								// Tells the app after each reply that a PC has queried the device.
								Intent intent = new Intent("com.garnenor.homeloader.app."
						                + "PCNetworkAvailable");
								context.sendBroadcast(intent);
								// Leaving after one reply ends the operation; the calling service
								// loop then opens a new listener.
								break;
							}
						}
					}
				}
			}
			// Properly shutdown server.
			serverChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on every path, including a stop-triggered wakeup, and releases the client, the
			// selector and the port; closing an already closed server channel again has no effect.
			try {
				if (currentClient != null) {
					currentClient.close();
				}
				selector.close();
				serverChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


}
