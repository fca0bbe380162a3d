/*
 * Stand-in for the framework's JSON serializer, written for the Content Server build. It hands
 * on to a plain Jackson ObjectMapper.
 */
package com.selsaren.jackson.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quartetfs.fwk.serialization.SerializerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializes objects to JSON and back.
 */
public class JacksonSerializer {

	/** The mapper, thread-safe once configured */
	protected static final ObjectMapper MAPPER = new ObjectMapper();

	private JacksonSerializer() {}

	/**
	 * @param object the object to serialize
	 * @return its JSON form
	 * @throws SerializerException if it cannot be serialized
	 */
	public static String serialize(Object object) throws SerializerException {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (IOException e) {
			throw new SerializerException(e);
		}
	}

	/**
	 * Writes the JSON form of an object to a stream.
	 *
	 * @param object the object to serialize
	 * @param output the stream to write to
	 * @throws SerializerException if it cannot be serialized
	 */
	public static void serialize(Object object, OutputStream output) throws SerializerException {
		try {
			MAPPER.writeValue(output, object);
		} catch (IOException e) {
			throw new SerializerException(e);
		}
	}

	/**
	 * @param type the type to read
	 * @param json the JSON form
	 * @return the object read
	 * @throws SerializerException if the JSON does not describe such an object
	 */
	public static <T> T deserialize(Class<T> type, String json) throws SerializerException {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException | IllegalArgumentException e) {
			throw new SerializerException(e);
		}
	}

	/**
	 * @param type the type to read
	 * @param input the stream holding the JSON form
	 * @return the object read
	 * @throws SerializerException if the JSON does not describe such an object
	 */
	public static <T> T deserialize(Class<T> type, InputStream input) throws SerializerException {
		try {
			return MAPPER.readValue(input, type);
		} catch (IOException | IllegalArgumentException e) {
			throw new SerializerException(e);
		}
	}

}
