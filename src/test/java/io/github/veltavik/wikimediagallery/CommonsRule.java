/*
 * Ties a CommonsServer to a TemporaryFolder: the folder exists before the server starts on it, and
 * the server stops before the folder is deleted. image() fills the folder with one subfolder per
 * category.
 */
package io.github.veltavik.wikimediagallery;

import commons.CommonsServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.rules.TemporaryFolder;

/**
 * Serves images that a test writes from the Commons stand-in and points both settings at it.
 */
public class CommonsRule extends TemporaryFolder {

    public CommonsServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = new CommonsServer(getRoot(), 0);
        System.setProperty("wikimedia.url", server.getUrl());
        System.setProperty("remoteconfig.url", server.getRemoteConfigUrl());
    }

    @Override
    protected void after() {
        server.stop();
        super.after();
    }

    public File image(String category, String name, int width, int height) throws IOException {
        // For example, image("Bridges", "Arch.png", 200, 100) writes a black 200 by 100 PNG at
        // Bridges/Arch.png under the root, creating the folder first.
        File file = new File(new File(getRoot(), category), name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
