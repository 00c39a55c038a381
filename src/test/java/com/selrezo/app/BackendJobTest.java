package com.selrezo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.blog.BlogDTO;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.BackendServer;

/** Job 30: the backend stand-in, started as README says, serves from the seed data it ships. */
public class BackendJobTest extends AppTestCase {

	private static byte[] shipped(String path) throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend" + path)) {
			return in.readAllBytes();
		}
	}

	private static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void servesShippedBlogsImagesAndPages() throws Exception {
		getToken();
		assertNotNull(DataManager.getInstance().getToken());
		MainAction.getInstance().getNewBlog(0, 1);
		BlogDTO newest = ((List<BlogDTO>) awaitMessage(30000).obj).get(0);

		// The newest recommended blog of the shipped seed.
		JsonObject seed = null;
		for (JsonElement e : JsonParser.parseString(new String(shipped("/blogs.json"), StandardCharsets.UTF_8)).getAsJsonArray()) {
			JsonObject b = e.getAsJsonObject();
			if (b.get("recommendType").getAsInt() == 1 && (seed == null || b.get("blogid").getAsLong() > seed.get("blogid").getAsLong())) {
				seed = b;
			}
		}
		assertEquals(seed.get("blogid").getAsLong(), newest.getBlogid().longValue());
		assertEquals(seed.get("title").getAsString(), newest.getTitle());
		String cover = "/img/" + seed.getAsJsonArray("covers").get(0).getAsString();
		assertEquals(server.baseUrl() + cover, newest.getCoverList().get(0));
		assertArrayEquals(shipped(cover), get(newest.getCoverList().get(0) + "@200w_150h_1e_1c"));
		assertArrayEquals(shipped("/page/about.html"), get(server.baseUrl() + "/page/about.html"));
	}
}
