/*
 * Serializable holder for a case draft: description text, image paths, video URL and title.
 */
package com.sec.health.health.patient;

import java.io.Serializable;
import java.util.ArrayList;

public class VetTemCache implements Serializable {
    public String sickContent;
    public ArrayList<String> paths;
    public String videoUrl;
    public String title;
}
