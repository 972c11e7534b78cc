/*
 * Holds one recipe and renders its title, tag, ingredients and steps as text through getDesc, with
 * the two headings in red font tags. The image step list, intro, accessory and image link are
 * stored but not rendered. getUrl is not overridden, so the base null applies, and the page link
 * is kept in webUrl instead.
 */
package com.elvator.dmvoice.entity;

import java.util.List;

public class CookBookEntity extends BaseDataEntity {

    private String id;
    private String title;
    private String intro;
    private String accessory;
    private String ingredient;
    private String tag;
    private String status;
    private String imgUrl;
    private String steps;
    private List<StepsWithImgBean> stepsWithImg;

    public String getAccessory() {
        return accessory;
    }

    @Override
    public String getDesc() {
        StringBuffer desc = new StringBuffer();
        // Layout: title, newline, tag, newline, then the red 准备材料： heading with the ingredients
        // and the red 步骤： heading with the steps. A null field is appended as the text null.
        desc.append(title).append("\n").append(tag).append("\n");
        desc.append("<font color='red'>准备材料：</font>\n" + getIngredient());
        desc.append("\n<font color='red'>步骤：</font>\n" + getSteps());
        return desc.toString();
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIngredient() {
        return ingredient;
    }

    public String getIntro() {
        return intro;
    }

    public String getStatus() {
        return status;
    }

    public String getSteps() {
        return steps;
    }

    public List<StepsWithImgBean> getStepsWithImg() {
        return stepsWithImg;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setAccessory(String accessory) {
        this.accessory = accessory;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIngredient(String ingredient) {
        this.ingredient = ingredient;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public void setStepsWithImg(List<StepsWithImgBean> stepsWithImg) {
        this.stepsWithImg = stepsWithImg;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The field is declared below its accessors, which Java allows inside methods.
     */
    public String getWebUrl() {
        return this.webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    private String webUrl;

    /**
     * Non-static and private, so each instance needs an enclosing CookBookEntity, and code outside
     * CookBookEntity cannot name the type.
     */
    private class StepsWithImgBean {

        private String content;
        private String image;
        private String thumb;
        private String position;

        public StepsWithImgBean() {
        }

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }

        public String getPosition() {
            return position;
        }

        public String getThumb() {
            return thumb;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }
    }
}
