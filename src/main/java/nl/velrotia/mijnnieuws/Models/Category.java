/*
 * Builds a named group of topics from a Gson JsonObject with a category string and a topics array,
 * turning each element into a Topic through Topic.create.
 */
package nl.velrotia.mijnnieuws.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Category {

    private String name;
    private List<Topic> topics;

    private Category() {

    }

    /**
     * Both keys are required, since a missing one yields null and the next call fails. Topics keep
     * their array order.
     */
    public static Category create(JsonObject json) {
        Category category = new Category();
        category.name = json.get("category").getAsString();

        category.topics = new ArrayList<>();
        JsonArray topics = json.getAsJsonArray("topics");
        for (int i = 0; i < topics.size(); i++) {
            JsonObject topic = topics.get(i).getAsJsonObject();
            category.topics.add(Topic.create(topic));
        }

        return category;
    }

    public String getName() {
        return name;
    }

    public List<Topic> getTopics() {
        return topics;
    }
}
