package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Central asset and resource loader for all fonts, images, and audio.
// Manages font caching, image loading with low-memory fallback,
// and sound/music playback through the MIDP Manager API.
public final class Assets {

    // Characters for the Cyrillic alphabet panel (used in letter selection UI).
    protected static String alphabetChars = "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f";

    // Bitmap font loaded from firstFont.fnt.
    protected static BitmapFont firstFont;

    // Bitmap font loaded from secondFont.fnt.
    protected static BitmapFont secondFont;

    // Font for the currently selected menu item.
    protected static BitmapFont selectedMenuFont;

    // Reference to the font currently in use for menu text rendering.
    protected static BitmapFont currentFont;

    // Font for alphabet panel characters.
    protected static BitmapFont alphabetFont;

    // Font used for help text screens (shared with secondFont in low-memory).
    protected static BitmapFont helpFont;

    // Background image for the main menu screen.
    protected static Image mainMenuImage;

    // Default list image, shared by all list variants in low-memory mode.
    protected static Image listImage;

    // List background variants (1-4).
    protected static Image list1Image;
    protected static Image list2Image;
    protected static Image list3Image;
    protected static Image list4Image;

    // Large selector image.
    protected static Image selectorImage;

    // Large menu selector image.
    protected static Image menuSelectorImage;

    // Clip image.
    protected static Image skrepImage;

    // Background image for the game screen.
    protected static Image gameScreenImage;

    // Alphabet image for the letter picker.
    protected static Image alphabetImage;

    // Cube image loaded from cube3.png.
    protected static Image cube3Image;

    // Cube image loaded from cube.png.
    protected static Image cubeImage;

    // Default background image for other menu screens.
    protected static Image menuBackgroundImage;

    protected static int listLeft;
    protected static int listTop;
    protected static int cellWidth = 31;
    protected static int cellHeight = 31;
    protected static int letterSpacing = 210;
    protected static int cellPaddingX = 32;
    protected static int cellPaddingY = 32;
    protected static int letterOffsetX = 30;
    protected static int letterOffsetY = 30;
    protected static int lineHeight = 15;
    protected static int hintX = 20;
    protected static int itemWidth = 50;
    protected static int listRight = 220;
    protected static int buttonX = 208;
    protected static int scoreY = 130;
    protected static int borderWidth = 15;
    protected static int panelHeight = 160;

    public static int selectedIndex = 0;

    // Left edge of the main menu labels, right edge of the selector drawn beside them.
    protected static int selectorX = 34;

    // X of the line that parts the labels of a list from its selector column.
    protected static int separatorX = 99;

    // Background of the message panel drawn over a screen.
    protected static int messageBackgroundColor = 0x00FFFFE0;

    // Screen dimensions in pixels used for layout.
    protected static int screenWidth = 240;
    protected static int screenHeight = 320;

    // Spacing in pixels between consecutive characters.
    protected static int fontSpacing = 2;

    // Height in pixels of each menu row.
    protected static int menuItemHeight = 100;

    // Text color values (packed RGB integers).
    protected static int highlightColor = 0x00FFFF00;
    protected static int selectedColor = 0x0072498E;

    // Width in pixels that the help texts are wrapped to.
    protected static int textWidth = 204;

    // True when MIDI resources are used instead of AMR.
    private static boolean useMidi = false;

    // Cache of loaded Image objects keyed by resource path.
    private static Hashtable imageCache = new Hashtable();

    // Player for music playback.
    private static Player musicPlayer;

    // Flag indicating whether a sound effect is currently playing.
    private static boolean sfxPlaying = false;

    // Player for sound effect playback.
    private static Player sfxPlayer;

    // Loads all image resources into static fields, falling back to
    // the shared listImage on low-memory devices. Returns false if allocation failed.
    private static boolean loadImages() {
        try {
            // A null or zero-width image is loaded (again); images that are already valid are
            // kept.
            if (gameScreenImage == null || gameScreenImage.getWidth() == 0) {
                gameScreenImage = Image.createImage("/images/gameScreen.png");
            }

            if (alphabetImage == null || alphabetImage.getWidth() == 0) {
                alphabetImage = Image.createImage("/images/alphabet.png");
            }

            if (mainMenuImage == null || mainMenuImage.getWidth() == 0) {
                mainMenuImage = Image.createImage("/images/mainMenuBackGr.png");
            }

            if (listImage == null || listImage.getWidth() == 0) {
                listImage = Image.createImage("/images/list.png");
            }

            if (DeviceProfile.lowMemory) {
                // Remembers whether separate list images were loaded before, so gc only runs when
                // there is something to reclaim.
                boolean wasLoaded = (list1Image != null);
                list1Image = listImage;
                list2Image = listImage;
                list3Image = listImage;
                list4Image = listImage;
                if (wasLoaded) {
                    // Drops references to the old variants and lets the collector free them before
                    // more images load.
                    Runtime.getRuntime().gc();
                    Thread.yield();
                }
            } else {
                list1Image = Image.createImage("/images/list1.png");
                list2Image = Image.createImage("/images/list2.png");
                list3Image = Image.createImage("/images/list3.png");
                list4Image = Image.createImage("/images/list4.png");
            }

            cube3Image = Image.createImage("/images/cube3.png");
            cubeImage = Image.createImage("/images/cube.png");
            selectorImage = Image.createImage("/images/selector_big.png");
            skrepImage = Image.createImage("/images/skrep.png");
            menuSelectorImage = Image.createImage("/images/menu_selector_big.png");
            menuBackgroundImage = Image.createImage("/images/menuBackGr.png");

            return true;
        } catch (Throwable e) {
            if (!DeviceProfile.lowMemory) {
                // First failure -- enable low-memory mode and retry once.
                DeviceProfile.lowMemory = true;
                return false;
            }
            // A second failure in low-memory mode still returns true, so start-up goes on with
            // whatever loaded.
            return true;
        }
    }

    // Loads bitmap fonts and images, then configures layout constants
    // based on whether the device is in low-memory mode.
    public static void loadFonts() {
        // These values are always applied on the fallback path too, because a retry calls this
        // method again.
        useMidi = true;
        menuItemHeight = 50;
        listLeft = 7;
        listTop = 39;
        lineHeight = 11;
        cellWidth = 22;
        cellHeight = 14;
        letterSpacing = 98;
        selectedIndex = -1;
        cellPaddingX = 16;
        cellPaddingY = 16;
        letterOffsetX = 15;
        letterOffsetY = 15;
        hintX = 0;
        itemWidth = 1;
        listRight = 110;
        scoreY = 105;
        buttonX = 117;
        textWidth = 100;
        screenWidth = 128;
        screenHeight = 160;
        borderWidth = 4;
        panelHeight = 155;

        // Recursion happens at most once: loadImages sets lowMemory before it returns false, and
        // after that it only returns true.
        if (!loadImages()) {
            // Retry in low-memory mode.
            loadFonts();
            return;
        }

        if (firstFont == null) {
            firstFont = new BitmapFont("/fnt/firstFont.fnt");
            // Only the first failed font switches the mode; later fonts are still loaded.
            if (!firstFont.isLoaded() && !DeviceProfile.lowMemory) {
                // Font load failed -- switch to low-memory assets.
                DeviceProfile.lowMemory = true;
            }
        } else if (!firstFont.isLoaded()) {
            // An existing font object whose load failed is reloaded instead of being replaced.
            firstFont.reload();
        }

        if (secondFont == null) {
            secondFont = new BitmapFont("/fnt/secondFont.fnt");
            if (!secondFont.isLoaded() && !DeviceProfile.lowMemory) {
                DeviceProfile.lowMemory = true;
            }
        } else if (!secondFont.isLoaded()) {
            secondFont.reload();
        }

        if (selectedMenuFont == null) {
            selectedMenuFont = new BitmapFont("/fnt/selectedMenuFont.fnt");
            if (!selectedMenuFont.isLoaded() && !DeviceProfile.lowMemory) {
                DeviceProfile.lowMemory = true;
            }
        } else if (!selectedMenuFont.isLoaded()) {
            selectedMenuFont.reload();
        }

        // Fonts are used as loaded even if loading failed; only the low-memory flag records the
        // failure.
        currentFont = selectedMenuFont;

        if (alphabetFont == null) {
            alphabetFont = new BitmapFont("/fnt/alphabet.fnt", true);
            if (!alphabetFont.isLoaded() && !DeviceProfile.lowMemory) {
                DeviceProfile.lowMemory = true;
            }
        } else if (!alphabetFont.isLoaded()) {
            alphabetFont.reload();
        }

        if (DeviceProfile.lowMemory) {
            // In low-memory mode, help text uses secondFont instead of a separate font.
            helpFont = secondFont;
            return;
        }

        helpFont = new BitmapFont("/fnt/helpFont.fnt");
        // This failure only sets the flag; helpFont stays the separate font for this run.
        if (!helpFont.isLoaded() && !DeviceProfile.lowMemory) {
            DeviceProfile.lowMemory = true;
        }
    }

    // Returns an image from the cache by path, loading it from resources if needed.
    public static Image getImage(String path) {
        // Once an image is cached it is never removed, so memory use grows with each distinct
        // path.
        if (imageCache.containsKey(path)) {
            return (Image) imageCache.get(path);
        }
        try {
            Image img = Image.createImage(path);
            imageCache.put(path, img);
            return img;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed load is not cached, so the next call for the same path tries again.
            return null;
        }
    }

    // Stops and closes the music player if it is currently playing or allocated.
    public static void stopMusic() {
        try {
            if (musicPlayer == null) {
                return;
            }
            try {
                // States are checked one after another so a started player moves through stop,
                // then deallocate, then close in the same call.
                if (musicPlayer.getState() == Player.STARTED) {
                    musicPlayer.stop();
                }
                if (musicPlayer.getState() == Player.PREFETCHED) {
                    musicPlayer.deallocate();
                }
                // musicPlayer is not nulled after close, so a later call runs on a closed player
                // and the outer catch swallows the error.
                if ((musicPlayer.getState() == Player.REALIZED) || (musicPlayer.getState() == Player.UNREALIZED)) {
                    musicPlayer.close();
                }
            } catch (MediaException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    // Stops the currently playing sound effect and closes its player.
    public static void stopSound() {
        try {
            if (sfxPlaying && sfxPlayer != null) {
                try {
                    if (sfxPlayer.getState() == Player.STARTED) {
                        sfxPlayer.stop();
                    }
                    if (sfxPlayer.getState() == Player.PREFETCHED) {
                        sfxPlayer.deallocate();
                    }
                    if ((sfxPlayer.getState() == Player.REALIZED) || (sfxPlayer.getState() == Player.UNREALIZED)) {
                        sfxPlayer.close();
                    }
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when no effect was playing, so a stuck flag is reset by calling this.
            sfxPlaying = false;
        } catch (Exception e) {
        }
    }

    // Starts looping background music from the appropriate MIDI or AMR resource.
    // Does nothing if music is disabled in settings or the resource is not found.
    public static void playMusic() {
        // No music while the sound is off.
        if (!GameState.isSoundOn()) {
            return;
        }
        try {
            if (musicPlayer != null) {
                stopMusic();
            }
            InputStream in;
            if (!useMidi) {
                in = imageCache.getClass().getResourceAsStream("/amr/main_theme.amr");
                if (in == null) {
                    return;
                }
                musicPlayer = Manager.createPlayer(in, "audio/amr");
            } else {
                in = imageCache.getClass().getResourceAsStream("/midi/main_theme.mid");
                if (in == null) {
                    return;
                }
                musicPlayer = Manager.createPlayer(in, "audio/midi");
            }
            // -1 loops the music until it is stopped.
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
        } catch (IOException e) {
        } catch (MediaException e2) {
        } catch (Exception e3) {
        }
    }

    // Plays the sound effect associated with the given type id.
    // Only one SFX can play at a time; returns at once if one is already playing.
    public static synchronized void playSound(int type) {
        String resource;
        if (!GameState.isSoundOn()) {
            return;
        }
        if (sfxPlaying) {
            return;
        }
        // Cleared so the error handlers below do not act on a player from an earlier effect.
        sfxPlayer = null;
        try {
            resource = null;
            // In MIDI mode types 1, 3, 5, 7, 8, 9 and 16 have no resource and are silent; unknown
            // types return at once.
            switch (type) {
                case 0:
                    if (!useMidi) {
                        resource = "/amr/win.amr";
                        break;
                    } else {
                        resource = "/midi/win.mid";
                        break;
                    }
                case 1:
                    if (!useMidi) {
                        resource = "/amr/score_menu.amr";
                        break;
                    }
                    break;
                case 2:
                    if (!useMidi) {
                        resource = "/amr/pause.amr";
                        break;
                    } else {
                        resource = "/midi/pause.mid";
                        break;
                    }
                case 3:
                    if (!useMidi) {
                        resource = "/amr/page.amr";
                        break;
                    }
                    break;
                case 4:
                    if (!useMidi) {
                        resource = "/amr/main_theme.amr";
                        break;
                    } else {
                        resource = "/midi/main_theme.mid";
                        break;
                    }
                case 5:
                    if (!useMidi) {
                        resource = "/amr/item_select.amr";
                        break;
                    }
                    break;
                case 6:
                    if (!useMidi) {
                        resource = "/amr/fail.amr";
                        break;
                    } else {
                        resource = "/midi/lose.mid";
                        break;
                    }
                case 7:
                    if (!useMidi) {
                        resource = "/amr/done_word.amr";
                        break;
                    }
                    break;
                case 8:
                    if (!useMidi) {
                        resource = "/amr/change_letter.amr";
                        break;
                    }
                    break;
                case 9:
                    if (!useMidi) {
                        resource = "/amr/cancel.amr";
                        break;
                    }
                    break;
                case 16:
                    if (!useMidi) {
                        resource = "/amr/time_over.amr";
                        break;
                    } else {
                        break;
                    }
                default:
                    return;
            }
            if (resource == null) {
                return;
            }
            MainCanvas.repaintCurrent();
            InputStream in = imageCache.getClass().getResourceAsStream(resource);
            if (in == null) {
                return;
            }
            if (useMidi) {
                sfxPlayer = Manager.createPlayer(in, "audio/midi");
            } else {
                sfxPlayer = Manager.createPlayer(in, "audio/amr");
            }
            // A count of 1 plays the effect once.
            sfxPlayer.setLoopCount(1);
            // Set before start, so a concurrent call cannot start a second effect.
            sfxPlaying = true;
            sfxPlayer.start();

            // Attach a listener to release the SFX lock when playback finishes.
            // The listener is attached after start; a very short clip could end before it is
            // added, which would leave the flag set.
            sfxPlayer.addPlayerListener(new PlayerEndListener(sfxPlayer));
        } catch (IOException e) {
            sfxPlaying = false;
            try {
                if (sfxPlayer != null) {
                    sfxPlayer.stop();
                    sfxPlayer.close();
                }
            } catch (MediaException e2) {
                e2.printStackTrace();
            }
        } catch (MediaException e3) {
            sfxPlaying = false;
            try {
                if (sfxPlayer != null) {
                    sfxPlayer.stop();
                    sfxPlayer.close();
                }
            } catch (MediaException e4) {
                e4.printStackTrace();
            }
        }
    }

    static boolean clearSfxPlaying(boolean playing) {
        // The argument is ignored; the flag is always cleared.
        sfxPlaying = false;
        return false;
    }

}
