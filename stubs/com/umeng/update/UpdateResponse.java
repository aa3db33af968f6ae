// Stand-in for Umeng's update description (com.umeng.update.UpdateResponse).
package com.umeng.update;

public class UpdateResponse {
}
