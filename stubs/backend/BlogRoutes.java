/*
 * The blog part of the REST backend stand-in: posts with their media (file names and uploaded bytes), likes,
 * comments (with their likes and images), shares and hidden posts, all in memory. Paths as the app
 * writes them (survey area3 section 2a), the customer and blog ids taken from the path:
 *   /api/v3/customers/{id}/blogs          GET the feed (action=select), POST a new post (action=insert)
 *   /api/v3/customers/{id}/blogs/{pk}     GET one post, POST with PATCH override to edit, DELETE
 *   /api/v3/blogs/{pk}/images|videos      POST one more file; /images/{mediaPk} DELETE one (either kind)
 *   /api/v3/blogs/{pk}/comments           GET a page of comments, POST a comment
 *   /api/v3/blogs/{pk}/likes|shares       GET who liked / shared
 *   /api/v3/url-previews                  GET a link's preview, wrapped in "item"
 *   /rest/blogApi.php                     GET action=like|unlike|like_comment|unlike_comment|hide|share
 *   /blog/{mediaPk}/{file}                GET the uploaded bytes of a post's or comment's media, at the URL
 *                                         the answers hand out (https://media.example/blog/...)
 * Who sees a post: its author always; anyone when it is public; for "friends", the accounts listed
 * in the author's account under "contacts" (comma-separated customer ids); nobody else when private.
 * The feed leaves out deleted posts and those the viewer hid. Images are taken as JPEG, PNG or GIF only. Times go out in seconds shifted by the
 * request's "timeoffset" hours, as the app reads them.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BlogRoutes {

    static final class Media {
        final long pk;
        final String file;
        final boolean video;
        /** The uploaded file's bytes; null when the request sent only a name. */
        final byte[] bytes;

        Media(long pk, String file, boolean video, byte[] bytes) {
            this.pk = pk;
            this.file = file;
            this.video = video;
            this.bytes = bytes;
        }
    }

    static final class Post {
        final long pk;
        final String author;
        final Long sharedPk;
        final long created;
        long edited;
        String type;
        String title;
        String text;
        String security;
        String urlImage;
        String urlTitle;
        String urlDescription;
        boolean deleted;
        final List<Media> media = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        final Set<String> hiddenBy = new LinkedHashSet<>();

        Post(long pk, String author, Long sharedPk, long created) {
            this.pk = pk;
            this.author = author;
            this.sharedPk = sharedPk;
            this.created = created;
            this.edited = created;
        }
    }

    static final class Comment {
        final long pk;
        final long blogPk;
        final String author;
        final String type;
        final String text;
        final long created;
        final List<Media> images = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();

        Comment(long pk, long blogPk, String author, String type, String text, long created) {
            this.pk = pk;
            this.blogPk = blogPk;
            this.author = author;
            this.type = type;
            this.text = text;
            this.created = created;
        }
    }

    private static final Pattern MENTION = Pattern.compile("\\[@([^\\]]+)]");

    private final Backend backend;
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private long nextId = 1;

    private BlogRoutes(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        BlogRoutes blog = new BlogRoutes(backend);
        backend.route("/api/v3/customers/*/blogs", (method, path, p) -> blog.feedOrInsert(method, segment(path, 4), p));
        backend.route("/api/v3/customers/*/blogs/*", (method, path, p) -> blog.post(method, segment(path, 4),
                Long.parseLong(segment(path, 6)), p));
        for (String kind : new String[] {"images", "videos"}) {
            backend.route("/api/v3/blogs/*/" + kind, (method, path, p) -> blog.addMedia(Long.parseLong(segment(path, 4)),
                    p.get("file"), kind.equals("videos"), Backend.fileBytes(p, "file", p.get("file"))));
        }
        // The app deletes a post's image or video by its pk under "images".
        backend.route("/api/v3/blogs/*/images/*", (method, path, p) -> blog.deleteMedia(method,
                Long.parseLong(segment(path, 4)), Long.parseLong(segment(path, 6))));
        backend.route("/api/v3/blogs/*/comments", (method, path, p) -> blog.comments(method, Long.parseLong(segment(path, 4)), p));
        backend.route("/api/v3/blogs/*/likes", (method, path, p) -> blog.likers(Long.parseLong(segment(path, 4))));
        backend.route("/api/v3/blogs/*/shares", (method, path, p) -> blog.sharers(Long.parseLong(segment(path, 4))));
        backend.route("/api/v3/url-previews", (method, path, p) -> urlPreview(p.get("url")));
        backend.route("/rest/blogApi.php", (method, path, p) -> blog.blogApi(p));
        backend.route("/blog/*/*", (method, path, p) -> blog.mediaFile(Long.parseLong(segment(path, 2))));
    }

    private static String segment(String path, int index) {
        return path.split("/")[index];
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean isImage(String file) {
        return file.toLowerCase(Locale.US).matches(".*\\.(jpe?g|png|gif)");
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- posts

    private synchronized Backend.Reply feedOrInsert(String method, String customer, Map<String, String> p) {
        if ("POST".equals(method)) {
            return insert(customer, p);
        }
        String viewer = p.get("user");
        boolean onlyOwn = "1".equals(p.get("only_own"));
        List<Post> visible = new ArrayList<>();
        for (Post post : posts.values()) {
            if (!post.deleted && !post.hiddenBy.contains(viewer) && canSee(viewer, post)
                    && (!onlyOwn || post.author.equals(customer))) {
                visible.add(post);
            }
        }
        visible.sort((a, b) -> a.edited != b.edited ? Long.compare(b.edited, a.edited) : Long.compare(b.pk, a.pk));
        long page = Math.max(1, parseLong(p.get("page"), 1));
        long pagesize = Math.max(1, parseLong(p.get("pagesize"), 10));
        List<Object> items = new ArrayList<>();
        for (long i = (page - 1) * pagesize; i < Math.min(visible.size(), page * pagesize); i++) {
            items.add(feed(visible.get((int) i), viewer, p));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("page", page);
        body.put("total", visible.size());
        body.put("pagesize", pagesize);
        body.put("items", items);
        return Backend.ok(body);
    }

    private Backend.Reply insert(String customer, Map<String, String> p) {
        if (!customer.equals(p.get("customer_pk")) || backend.accounts.get(customer) == null) {
            return new Backend.Reply(403, Backend.status(0, "Not your blog"));
        }
        List<String> images = empty(p.get("images[]")) ? new ArrayList<>() : Arrays.asList(p.get("images[]").split("\n"));
        if (empty(p.get("text")) && images.isEmpty() && empty(p.get("videos"))) {
            return new Backend.Reply(400, Backend.status(0, "The post has no content"));
        }
        if (!images.stream().allMatch(BlogRoutes::isImage)) {
            return new Backend.Reply(415, Backend.status(0, "Images must be JPEG, PNG or GIF"));
        }
        Post post = new Post(nextId++, customer, null, now());
        post.type = p.get("type");
        post.title = p.get("title");
        post.text = p.get("text");
        post.security = p.get("security");
        setPreview(post, p);
        for (String image : images) {
            post.media.add(new Media(nextId++, image, false, Backend.fileBytes(p, "images[]", image)));
        }
        if (!empty(p.get("videos"))) {
            post.media.add(new Media(nextId++, p.get("videos"), true, Backend.fileBytes(p, "videos", p.get("videos"))));
        }
        posts.put(post.pk, post);
        return Backend.ok(java.util.Collections.singletonMap("item", feed(post, customer, p)));
    }

    private synchronized Backend.Reply post(String method, String customer, long pk, Map<String, String> p) {
        Post post = posts.get(pk);
        if (post == null || backend.accounts.get(customer) == null) {
            return new Backend.Reply(404, Backend.status(0, "No such customer or post"));
        }
        if ("GET".equals(method)) {
            return Backend.ok(java.util.Collections.singletonMap("item", feed(post, p.get("user"), p)));
        }
        if (!post.author.equals(customer) || post.deleted) {
            return new Backend.Reply(403, Backend.status(0, "Not your post"));
        }
        if ("DELETE".equals(method)) {
            post.deleted = true;
        } else if ("PATCH".equals(method)) {
            post.type = p.get("type");
            post.title = p.get("title");
            post.text = p.get("text");
            if (p.get("security") != null) {
                post.security = p.get("security");
            }
            setPreview(post, p);
            post.edited = now();
        } else {
            return new Backend.Reply(405, Backend.status(0, "Method not allowed"));
        }
        return new Backend.Reply(204, null);
    }

    private static void setPreview(Post post, Map<String, String> p) {
        post.urlImage = p.get("external_url_image");
        post.urlTitle = p.get("external_url_title");
        post.urlDescription = p.get("external_url_description");
    }

    private synchronized Backend.Reply addMedia(long pk, String file, boolean video, byte[] bytes) {
        Post post = posts.get(pk);
        if (post == null || post.deleted || empty(file)) {
            return new Backend.Reply(404, Backend.status(0, "No such post or no file"));
        }
        if (!video && !isImage(file)) {
            return new Backend.Reply(415, Backend.status(0, "Images must be JPEG, PNG or GIF"));
        }
        Media media = new Media(nextId++, file, video, bytes);
        post.media.add(media);
        post.edited = now();
        return Backend.ok(media(media));
    }

    private synchronized Backend.Reply deleteMedia(String method, long pk, long mediaPk) {
        Post post = posts.get(pk);
        if (!"DELETE".equals(method) || post == null || !post.media.removeIf(m -> m.pk == mediaPk)) {
            return new Backend.Reply(404, Backend.status(0, "No such media"));
        }
        return new Backend.Reply(204, null);
    }

    /** The bytes of a post's or comment's media by its pk, as uploaded. */
    private synchronized Backend.Reply mediaFile(long mediaPk) {
        List<Media> all = new ArrayList<>();
        posts.values().forEach(post -> all.addAll(post.media));
        comments.forEach(comment -> all.addAll(comment.images));
        for (Media m : all) {
            if (m.pk == mediaPk && m.bytes != null) {
                return Backend.ok(m.bytes);
            }
        }
        return new Backend.Reply(404, Backend.status(0, "No such media"));
    }

    private boolean canSee(String viewer, Post post) {
        if (post.author.equals(viewer) || "public".equals(post.security)) {
            return true;
        }
        Map<String, String> author = backend.accounts.get(post.author);
        String contacts = author != null ? author.get("contacts") : null;
        return "friends".equals(post.security) && contacts != null && viewer != null
                && Arrays.asList(contacts.split(",")).contains(viewer);
    }

    // ---- JSON

    private Map<String, Object> feed(Post post, String viewer, Map<String, String> p) {
        long shift = parseLong(p.get("timeoffset"), 0) * 3600;
        Map<String, String> author = account(post.author);
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("blog_pk", post.pk);
        f.put("customer_pk", post.author);
        f.put("display_name", author.get("display_std"));
        f.put("sip", author.get("sipstd"));
        f.put("avatar", author.get("photo"));
        f.put("created", date(post.created));
        f.put("created_timestamp", post.created + shift);
        f.put("edited_timestamp", post.edited + shift);
        f.put("title", post.title);
        f.put("text", post.text);
        f.put("security", post.security);
        f.put("type", post.type);
        f.put("like_count", post.likes.size());
        f.put("has_liked", post.likes.contains(viewer) ? 1 : 0);
        int commentCount = 0;
        int commented = 0;
        for (Comment c : comments) {
            if (c.blogPk == post.pk) {
                commentCount++;
                commented |= c.author.equals(viewer) ? 1 : 0;
            }
        }
        f.put("comment_count", commentCount);
        f.put("has_commented", commented);
        List<Post> shares = shares(post.pk);
        f.put("share_count", shares.size());
        f.put("has_shared", shares.stream().anyMatch(s -> s.author.equals(viewer)) ? 1 : 0);
        f.put("own", post.author.equals(viewer) ? "1" : "0");
        f.put("post_type", post.author.equals(viewer) ? "own" : "friends");
        f.put("deleted", post.deleted ? 1 : 0);
        f.put("external_url_image", post.urlImage);
        f.put("external_url_title", post.urlTitle);
        f.put("external_url_description", post.urlDescription);
        List<Object> images = new ArrayList<>();
        List<Object> videos = new ArrayList<>();
        for (Media m : post.media) {
            (m.video ? videos : images).add(media(m));
        }
        f.put("images", images);
        f.put("videos", videos);
        f.put("tagged_sips", tagged(post.text));
        if (post.sharedPk != null) {
            f.put("shared_by", author.get("display_std"));
            f.put("shared_post", feed(posts.get(post.sharedPk), viewer, p));
        }
        return f;
    }

    private Map<String, String> account(String id) {
        Map<String, String> account = backend.accounts.get(id);
        return account != null ? account : new LinkedHashMap<>();
    }

    private static String date(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    private static Map<String, Object> media(Media m) {
        String name = m.file.toLowerCase(Locale.US);
        String mime = m.video ? (name.endsWith(".3gp") ? "video/3gpp" : "video/mp4")
                : name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        String url = "https://media.example/blog/" + m.pk + "/" + m.file;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("pk", String.valueOf(m.pk));
        json.put("url", url);
        json.put("url_crop", url);
        json.put("img_url", url);
        json.put("mime_type", mime);
        json.put("file_name", m.file);
        json.put("status", m.video ? 3 : 1);
        return json;
    }

    /** The accounts that "[@sip]" marks in the text name. */
    private List<Object> tagged(String text) {
        List<Object> tagged = new ArrayList<>();
        Matcher m = MENTION.matcher(text == null ? "" : text);
        while (m.find()) {
            Map<String, String> account = backend.findAccount("sipstd", m.group(1));
            if (account != null) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("customer_pk", account.get("user"));
                user.put("display", account.get("display_std"));
                user.put("sip", m.group(1));
                tagged.add(user);
            }
        }
        return tagged;
    }

    private Map<String, Object> user(String id) {
        Map<String, String> account = account(id);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("customer_pk", id);
        user.put("display_std", account.get("display_std"));
        user.put("status_std", account.get("status_std"));
        user.put("foto_small", account.get("photo"));
        return user;
    }

    private static long parseLong(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- comments, likes, shares

    private synchronized Backend.Reply comments(String method, long pk, Map<String, String> p) {
        Post post = posts.get(pk);
        if (post == null || post.deleted) {
            return new Backend.Reply(404, Backend.status(0, "No such post"));
        }
        if ("POST".equals(method)) {
            if (backend.accounts.get(p.get("user")) == null || empty(p.get("text"))) {
                return new Backend.Reply(400, Backend.status(0, "A comment needs its author and text"));
            }
            Comment comment = new Comment(nextId++, pk, p.get("user"), p.get("type"), p.get("text"), now());
            if (!empty(p.get("images"))) {
                comment.images.add(new Media(nextId++, p.get("images"), false, Backend.fileBytes(p, "images", p.get("images"))));
            }
            comments.add(comment);
            return Backend.ok(comment(comment, p.get("user")));
        }
        List<Comment> ofPost = new ArrayList<>();
        for (Comment c : comments) {
            if (c.blogPk == pk) {
                ofPost.add(0, c);
            }
        }
        long page = Math.max(1, parseLong(p.get("page"), 1));
        long pagesize = Math.max(1, parseLong(p.get("pagesize"), 10));
        List<Object> items = new ArrayList<>();
        for (long i = (page - 1) * pagesize; i < Math.min(ofPost.size(), page * pagesize); i++) {
            items.add(comment(ofPost.get((int) i), p.get("user")));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("page", page);
        body.put("total", ofPost.size());
        body.put("pagesize", pagesize);
        body.put("items", items);
        return Backend.ok(body);
    }

    private Map<String, Object> comment(Comment c, String viewer) {
        Map<String, String> author = account(c.author);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("blog_comment_pk", c.pk);
        json.put("blog_pk", c.blogPk);
        json.put("customer_pk", Long.parseLong(c.author));
        json.put("sip", author.get("sipstd"));
        json.put("type", c.type);
        json.put("text", c.text);
        json.put("author_name", author.get("display_std"));
        json.put("display_std", author.get("display_std"));
        json.put("foto_std", author.get("photo"));
        json.put("created", date(c.created));
        json.put("unix_time_created", String.valueOf(c.created));
        long minutes = (now() - c.created) / 60;
        json.put("created_ago", minutes < 1 ? "just now" : minutes + " min ago");
        json.put("like_count", c.likes.size());
        json.put("has_liked", c.likes.contains(viewer) ? 1 : 0);
        json.put("tagged_sips", tagged(c.text));
        List<Object> images = new ArrayList<>();
        for (Media m : c.images) {
            images.add(media(m));
        }
        json.put("images", images);
        return json;
    }

    private List<Post> shares(long pk) {
        List<Post> shares = new ArrayList<>();
        for (Post post : posts.values()) {
            if (!post.deleted && post.sharedPk != null && post.sharedPk == pk) {
                shares.add(post);
            }
        }
        return shares;
    }

    private synchronized Backend.Reply likers(long pk) {
        Post post = posts.get(pk);
        if (post == null) {
            return new Backend.Reply(404, Backend.status(0, "No such post"));
        }
        List<Object> items = new ArrayList<>();
        for (String id : post.likes) {
            items.add(user(id));
        }
        return Backend.ok(java.util.Collections.singletonMap("items", items));
    }

    private synchronized Backend.Reply sharers(long pk) {
        if (posts.get(pk) == null) {
            return new Backend.Reply(404, Backend.status(0, "No such post"));
        }
        List<Object> items = new ArrayList<>();
        for (Post share : shares(pk)) {
            items.add(user(share.author));
        }
        return Backend.ok(java.util.Collections.singletonMap("items", items));
    }

    private synchronized Backend.Reply blogApi(Map<String, String> p) {
        String action = String.valueOf(p.get("action"));
        String customer = p.get("customer_pk");
        if (backend.accounts.get(customer) == null) {
            return Backend.ok(Backend.status(0, "Unknown customer"));
        }
        if (action.endsWith("_comment")) {
            Comment comment = null;
            for (Comment c : comments) {
                comment = c.pk == parseLong(p.get("blog_comment_pk"), -1) ? c : comment;
            }
            if (comment == null) {
                return Backend.ok(Backend.status(0, "No such comment"));
            }
            boolean changed = action.equals("like_comment") ? comment.likes.add(customer)
                    : action.equals("unlike_comment") && comment.likes.remove(customer);
            return result(changed, "comment_like_pk", changed ? nextId++ : null);
        }
        Post post = posts.get(parseLong(p.get("blog_pk"), -1));
        if (post == null || post.deleted || !canSee(customer, post)) {
            return Backend.ok(Backend.status(0, "No such post"));
        }
        switch (action) {
        case "like":
        case "unlike":
            boolean changed = action.equals("like") ? post.likes.add(customer) : post.likes.remove(customer);
            return result(changed, "blog_like_pk", changed ? nextId++ : null);
        case "hide":
            boolean hidden = post.hiddenBy.add(customer);
            return result(hidden, "blog_hide_pk", hidden ? nextId++ : null);
        case "share":
            long original = post.sharedPk != null ? post.sharedPk : post.pk;
            if (posts.get(original).author.equals(customer) || shares(original).stream().anyMatch(s -> s.author.equals(customer))) {
                return Backend.ok(Backend.status(0, "This post can't be shared again"));
            }
            Post share = new Post(nextId++, customer, original, now());
            share.type = p.get("type");
            share.title = "";
            share.text = p.get("text");
            share.security = p.get("security");
            posts.put(share.pk, share);
            return result(true, "blog_pk", share.pk);
        default:
            return Backend.ok(Backend.status(0, "Unknown action " + action));
        }
    }

    private static Backend.Reply result(boolean done, String key, Long pk) {
        Map<String, Object> body = Backend.status(done ? 1 : 0, done ? "ok" : "Nothing changed");
        body.put("result", java.util.Collections.singletonMap(key, pk));
        return Backend.ok(body);
    }

    /** A link's preview from the link itself: its host as title; a warning when it is not HTTPS. */
    private static Backend.Reply urlPreview(String url) {
        java.net.URI uri;
        if (empty(url)) {
            return new Backend.Reply(400, Backend.status(0, "Not a link"));
        }
        try {
            uri = new java.net.URI(url.contains("://") ? url : "http://" + url);
        } catch (Exception e) {
            return new Backend.Reply(400, Backend.status(0, "Not a link"));
        }
        if (uri.getHost() == null) {
            return new Backend.Reply(400, Backend.status(0, "Not a link"));
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("external_url", url);
        item.put("external_url_full", uri.toString());
        item.put("external_url_title", uri.getHost());
        item.put("external_url_description", uri.toString());
        if (!"https".equals(uri.getScheme())) {
            Map<String, Object> warning = Backend.status(0, "The page is not served over HTTPS");
            warning.remove("status");
            warning.put("code", 1);
            item.put("external_url_warning", warning);
        }
        return Backend.ok(java.util.Collections.singletonMap("item", item));
    }
}
