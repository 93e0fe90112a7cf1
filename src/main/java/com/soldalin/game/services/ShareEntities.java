/*
 * Turns a ShareInfo into a web-type ShareEntityBuilder, copying its icon, title, description, URL
 * and scale size.
 */
package com.soldalin.game.services;

import com.soldalin.game.model.ShareInfo;
import com.soldalin.socialshare.model.ShareEntityBuilder;
import com.soldalin.socialshare.model.ShareType;

public class ShareEntities {

    /**
     * 构建网页分享实体
     */
    public static ShareEntityBuilder buildWebShare(ShareInfo shareInfo) {
        ShareEntityBuilder entityBuilder = new ShareEntityBuilder();
        entityBuilder.setIcon(shareInfo.icon);
        entityBuilder.setTitle(shareInfo.title);
        entityBuilder.setDescription(shareInfo.des);
        entityBuilder.setUrl(shareInfo.url);
        entityBuilder.setScaleSize(shareInfo.scaleSize);
        // Asks the builder to compress the thumbnail image for every web share built here.
        entityBuilder.compressThumb = true;
        entityBuilder.setShareType(ShareType.WEB);
        return entityBuilder;
    }
}
