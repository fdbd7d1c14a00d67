/*
 * Part of the market feed replacement: answers the news requests (15039 categories, 15041 a
 * category's news page, 15043 one news text, 15045 a stock's news page) and the company section
 * requests (15055 section list, 15057 section text) from stubs/feed/news.json. A news text that is
 * an http address is a web page or PDF served by the HTTP replacement.
 */
package com.fennoto.stub.feed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class NewsRequests
{
	private static JsonObject data;

	private NewsRequests()
	{
	}

	/**
	 * The reply body (command first, no length) to a request body (command at 0, session key at 2,
	 * payload from 35), or null when the command is not a news or section request.
	 */
	static synchronized byte[] reply(byte[] req) throws IOException
	{
		if (data == null)
		{
			data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/feed/news.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		}
		ByteBuffer in = FeedServer.le(req);
		int cmd = in.getShort(0) & 0xffff;
		// The request payload echoed before the status: 15039 language; 15041 language, category,
		// start, size; 15043 language, id, date; 15045 language, code, flag, start, size; 15055
		// language, code; 15057 language, code, section.
		int[] cmds = { 15039, 15041, 15043, 15045, 15055, 15057 };
		int[] echoes = { 2, 12, 10, 20, 13, 15 };
		int echo = -1;
		for (int i = 0; i < cmds.length; i++)
		{
			if (cmds[i] == cmd)
			{
				echo = echoes[i];
			}
		}
		if (echo < 0)
		{
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(FeedServer.header(req, cmd + 1, echo, 4).putInt(0).array());
		if (cmd == 15039)
		{
			JsonArray categories = data.getAsJsonArray("categories");
			out.write(FeedServer.le(2).putShort((short) categories.size()).array());
			for (JsonElement e : categories)
			{
				out.write(FeedServer.le(4).putInt(e.getAsJsonObject().get("id").getAsInt()).array());
				text(out, e.getAsJsonObject().get("name").getAsString(), 2);
			}
		}
		else if (cmd == 15041 || cmd == 15045)
		{
			List<JsonObject> items = new ArrayList<JsonObject>();
			int category = in.getInt(37);
			String code = cmd == 15045 ? FeedServer.text(req, 37, 11, false) : null;
			for (JsonElement e : data.getAsJsonArray("items"))
			{
				JsonObject item = e.getAsJsonObject();
				if (code != null ? item.getAsJsonArray("codes").contains(new JsonPrimitive(code))
						: category < 0 || item.get("category").getAsInt() == category)
				{
					items.add(item);
				}
			}
			int start = cmd == 15041 ? in.getInt(41) : in.getInt(49);
			int size = cmd == 15041 ? in.getShort(45) : in.getShort(53);
			int n = Math.max(0, Math.min(size, items.size() - start));
			out.write(FeedServer.le(10).putInt(items.size()).putInt(start).putShort((short) n).array());
			for (int i = start; i < start + n; i++)
			{
				JsonObject item = items.get(i);
				out.write(FeedServer.le(10).putInt(item.get("id").getAsInt()).putInt(item.get("date").getAsInt()).putShort(item.get("time").getAsShort()).array());
				text(out, item.get("source").getAsString(), 2);
				text(out, item.get("title").getAsString(), 2);
			}
		}
		else if (cmd == 15043)
		{
			String text = "";
			for (JsonElement e : data.getAsJsonArray("items"))
			{
				if (e.getAsJsonObject().get("id").getAsInt() == in.getInt(37))
				{
					text = e.getAsJsonObject().get("text").getAsString();
				}
			}
			text(out, text, 4);
		}
		else
		{
			JsonArray sections = data.getAsJsonObject("sections").getAsJsonArray(FeedServer.text(req, 37, 11, false));
			if (sections == null)
			{
				sections = new JsonArray();
			}
			if (cmd == 15055)
			{
				out.write(FeedServer.le(2).putShort((short) sections.size()).array());
				for (JsonElement e : sections)
				{
					text(out, e.getAsJsonObject().get("label").getAsString(), 2);
				}
			}
			else
			{
				int type = in.getShort(48);
				JsonObject section = type >= 0 && type < sections.size() ? sections.get(type).getAsJsonObject() : null;
				text(out, section != null && section.has("text") ? section.get("text").getAsString() : "", 4);
			}
		}
		return out.toByteArray();
	}

	/** A length (int16, or int32 when size is 4) followed by the UTF-8 bytes. */
	private static void text(ByteArrayOutputStream out, String s, int size) throws IOException
	{
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		out.write(size == 4 ? FeedServer.le(4).putInt(bytes.length).array() : FeedServer.le(2).putShort((short) bytes.length).array());
		out.write(bytes);
	}
}
