// Makes a placeholder sprite sheet (<name>.bin + png) from a text spec; see README "Sheets".
// Usage: java tools/SheetMaker.java spec.txt outdir   (name = spec file name without extension)
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class SheetMaker {
    /**
     * One image of the sheet: its size, fill colour, oval or rectangle shape, and the word drawn
     * centred on it (empty for none).
     */
    record Img(String name, int w, int h, Color color, boolean oval, String word) {}

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Path spec = Paths.get(args[0]);
        // Only the last extension is cut: "fruit.v2.txt" gives "fruit.v2". The .bin is always name
        // + ".bin", while the png defaults to name + ".png" unless a "png" line names another.
        String name = spec.getFileName().toString().replaceFirst("\\.[^.]*$", "");
        String png = name + ".png";
        // Maps an image name to its index in imgs, the index that frame lines write; a repeated
        // name points at the later image, yet both are packed.
        Map<String, Integer> ids = new LinkedHashMap<>();
        List<Img> imgs = new ArrayList<>();
        // parts and regions grow in step, one entry each per frame line, so region lines attach to
        // the latest frame and need a frame line before them.
        List<List<int[]>> parts = new ArrayList<>(), regions = new ArrayList<>();
        List<int[]> anims = new ArrayList<>();
        for (String line : Files.readAllLines(spec)) {
            // Only "#" followed by whitespace starts a comment, so colours such as "#ff0000"
            // survive; a blank or comment-only line splits to a single empty token and reaches the
            // empty case.
            String[] t = line.replaceAll("#\\s.*$", "").trim().split("\\s+");
            switch (t[0]) {
                case "png" -> png = t[1];
                case "img" -> {
                    // After the colour comes an optional shape, then the word: "img ball 20 20
                    // #ff0000 oval B" is an oval with "B", and "img box 10 10 #00ff00 Hi there" is
                    // a rectangle with "Hi there".
                    boolean shape = t.length > 5 && (t[5].equals("oval") || t[5].equals("rect"));
                    String word = String.join(" ", Arrays.copyOfRange(t, shape ? 6 : 5, t.length));
                    ids.put(t[1], imgs.size());
                    imgs.add(new Img(t[1], Integer.parseInt(t[2]), Integer.parseInt(t[3]), Color.decode(t[4]),
                            shape && t[5].equals("oval"), word));
                }
                case "frame" -> {
                    List<int[]> p = new ArrayList<>();
                    // Triples of image name, x and y; a trailing incomplete triple is dropped, and
                    // images must be declared before the frames that use them, since an unknown
                    // name unboxes null and throws.
                    for (int i = 1; i + 2 < t.length; i += 3)
                        p.add(new int[] { ids.get(t[i]), Integer.parseInt(t[i + 1]), Integer.parseInt(t[i + 2]) });
                    parts.add(p);
                    regions.add(new ArrayList<>());
                }
                case "region" -> {
                    for (int i = 1; i + 3 < t.length; i += 4)
                        regions.get(regions.size() - 1).add(new int[] { Integer.parseInt(t[i]), Integer.parseInt(t[i + 1]),
                                Integer.parseInt(t[i + 2]), Integer.parseInt(t[i + 3]) });
                }
                case "anim" -> {
                    List<Integer> f = new ArrayList<>();
                    for (int i = 1; i < t.length; i++) {
                        // A token is one index or a range, counting up or down inclusive: "3-1 5"
                        // gives 3, 2, 1, 5.
                        String[] r = t[i].split("-");
                        int a = Integer.parseInt(r[0]), b = Integer.parseInt(r[r.length - 1]);
                        for (int k = a; a <= b ? k <= b : k >= b; k += a <= b ? 1 : -1) f.add(k);
                    }
                    anims.add(f.stream().mapToInt(Integer::intValue).toArray());
                }
                case "" -> { }
                default -> throw new IllegalArgumentException("unknown line: " + line);
            }
        }
        // Shelf packing, one pixel apart.
        int[][] at = new int[imgs.size()][];
        // Width and height start at 1, so a spec with no images still makes a 1×1 image.
        int x = 0, y = 0, row = 0, width = 1, height = 1;
        for (int i = 0; i < imgs.size(); i++) {
            Img im = imgs.get(i);
            // A new shelf starts only when the image would pass x 2048 and is not the first on its
            // shelf. For widths 1000, 1000, 100 and heights 10, 20, 5, x is 0 and 1001; then 2002
            // + 100 > 2048, so the third lands at y 21, giving a 2002×26 sheet.
            if (x > 0 && x + im.w > 2048) { x = 0; y += row + 1; row = 0; }
            at[i] = new int[] { x, y };
            x += im.w + 1;
            row = Math.max(row, im.h);
            width = Math.max(width, x);
            height = Math.max(height, y + row);
        }
        BufferedImage sheet = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (int i = 0; i < imgs.size(); i++) {
            Img im = imgs.get(i);
            g.setColor(im.color);
            if (im.oval) g.fillOval(at[i][0], at[i][1], im.w, im.h);
            else g.fillRect(at[i][0], at[i][1], im.w, im.h);
            if (!im.word.isEmpty()) {
                // Weighted luminance picks black text on light fills: yellow #ffff00 gives 225.4,
                // so black; blue #0000ff gives 11.4, so white.
                float lum = (im.color.getRed() * 299 + im.color.getGreen() * 587 + im.color.getBlue() * 114) / 1000f;
                g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
                // The start is 60% of the height, kept within 6 to 32. The loop shrinks one step
                // at a time until the word fits in w - 2; starting at 10 with a word that never
                // fits, it tries 10, 9, 8 and 7 and draws at 7.
                int size = Math.max(6, Math.min(im.h * 6 / 10, 32));
                FontMetrics fm;
                do { g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size)); fm = g.getFontMetrics(); }
                while (fm.stringWidth(im.word) > im.w - 2 && --size > 6);
                // The word is centred horizontally, and its baseline is set so the text's full
                // height is centred vertically.
                g.drawString(im.word, at[i][0] + (im.w - fm.stringWidth(im.word)) / 2,
                        at[i][1] + (im.h - fm.getHeight()) / 2 + fm.getAscent());
            }
        }
        Path out = Paths.get(args[1]);
        // The png name may hold folders and is resolved against outdir, with its folders created;
        // the .bin always goes straight into outdir.
        Path pngPath = out.resolve(png).normalize();
        Files.createDirectories(pngPath.getParent());
        ImageIO.write(sheet, "png", pngPath.toFile());
        // Layout: the png name in modified UTF-8, then 16-bit values. Each image has x, y, w, h
        // and its centre; each frame has its part count, its index, x, y triples, its region count
        // and its regions; each anim has its frame count and indices. Only the low 16 bits are
        // written, so 70000 becomes 4464.
        try (DataOutputStream d = new DataOutputStream(new FileOutputStream(out.resolve(name + ".bin").toFile()))) {
            d.writeUTF(png);
            d.writeShort(imgs.size());
            for (int i = 0; i < imgs.size(); i++) {
                Img im = imgs.get(i);
                // The centre uses integer halves: a width of 15 gives 7.
                for (int v : new int[] { at[i][0], at[i][1], im.w, im.h, im.w / 2, im.h / 2 }) d.writeShort(v);
            }
            d.writeShort(parts.size());
            for (int f = 0; f < parts.size(); f++) {
                d.writeShort(parts.get(f).size());
                for (int[] p : parts.get(f)) for (int v : p) d.writeShort(v);
                d.writeShort(regions.get(f).size());
                for (int[] r : regions.get(f)) for (int v : r) d.writeShort(v);
            }
            d.writeShort(anims.size());
            for (int[] a : anims) {
                d.writeShort(a.length);
                for (int v : a) d.writeShort(v);
            }
        }
    }
}
