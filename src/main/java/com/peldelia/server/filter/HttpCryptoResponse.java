/*
 * Sends everything the servlet writes into an in-memory buffer instead of the wrapped response.
 * The writer sits on that same stream, so both output paths end in one buffer. getResponseData
 * hands the bytes to the caller, which has to write them to the real response itself.
 */
package com.peldelia.server.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps what the servlet writes, so that the after step can zip and encrypt it.
 */
public class HttpCryptoResponse extends HttpServletResponseWrapper {

	private ByteArrayOutputStream buffer = null;
	private ServletOutputStream stream = null;
	private PrintWriter writer = null;

	public HttpCryptoResponse(HttpServletResponse response) {
		super(response);
	}

	public ServletOutputStream getOutputStream() throws IOException {
		// Created on first use, so buffer stays null when the servlet never asks for output.
		if (stream == null) {
			buffer = new ByteArrayOutputStream();
			stream = new ServletOutputStream() {
				public void write(int b) {
					buffer.write(b);
				}

				public boolean isReady() {
					return true;
				}

				public void setWriteListener(WriteListener listener) {
				}
			};
		}
		return stream;
	}

	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// Uses the response's character encoding as it stands at the first getWriter call.
			writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
		}
		return writer;
	}

	/**
	 * The captured bytes, or null when nothing was written.
	 */
	public byte[] getResponseData() {
		if (writer != null) {
			// Pushes the characters held in the writer into the buffer before it is read.
			writer.flush();
		}
		return buffer == null || buffer.size() == 0 ? null : buffer.toByteArray();
	}
}
