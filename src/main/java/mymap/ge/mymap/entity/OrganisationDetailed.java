/*
 * Adds to the list item the fields of one organisation's details: website, email, description,
 * weekly hours, photos, rating counts, this device's rating, the favourite flag and comments. Gson
 * fills all of it, the inherited fields included, and the nested WorkingDay and Comment each hold
 * one row. The lists start empty, so a missing key reads as an empty list.
 */
package mymap.ge.mymap.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One organisation from /api/items/show/{id} (read by Gson): the list fields plus what the details
 * screen shows.
 */
public class OrganisationDetailed extends Organisation {
    /**
     * Primitive ints and booleans read 0 or false when their key is absent.
     */
    private int branches;
    private String website;
    private String email;
    private String description;
    private List<WorkingDay> working_hours = new ArrayList<>();
    private List<String> images = new ArrayList<>();
    private int likes;
    private int dislikes;
    private String my_rate;
    private boolean is_favourite;
    private List<Comment> comments = new ArrayList<>();

    /**
     * Number of other branches; 0 hides the branches row.
     */
    public int getBranches() {
        return branches;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    /**
     * One entry a weekday, empty when the hours are unknown.
     */
    public List<WorkingDay> getWorking_hours() {
        return working_hours;
    }

    /**
     * Photo URLs for the image pager.
     */
    public List<String> getImages() {
        return images;
    }

    public int getLikes() {
        return likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    /**
     * "like", "dislike" or "" for this device's own rating.
     */
    public String getMy_rate() {
        return my_rate;
    }

    public boolean is_favourite() {
        return is_favourite;
    }

    /**
     * Newest first.
     */
    public List<Comment> getComments() {
        return comments;
    }

    /**
     * A plain pair of strings for one line of the hours table; neither string is parsed or checked
     * for format.
     */
    public static class WorkingDay implements Serializable {
        private String day;
        private String hours;

        public String getDay() {
            return day;
        }

        public String getHours() {
            return hours;
        }
    }

    /**
     * created is kept as the string the server sends; nothing here parses it into a date.
     */
    public static class Comment implements Serializable {
        private String name;
        private String comment;
        private String created;

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public String getCreated() {
            return created;
        }
    }
}
