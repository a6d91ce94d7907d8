/*
 * Holds one post's data as plain getter and setter pairs with no logic or validation. It covers
 * the question text and type, up to nine options (each with an image, a list of strings and a vote
 * count), likes, comments, posting time, location, and flags about the viewing user's relation to
 * the post. Each setter stores the given reference as is, so lists and dates passed in are shared
 * with the caller. Unset numbers are 0, location is 0.0, flags are false, miberixType is 2, and
 * object fields are null except the user holder.
 */
package com.miberix.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Data holder for one Miberix post, serializable so it can be passed between screens. The slots
 * numbered 1 to 9 line up by index: image N, listOptionN and voteOptionN describe the same option.
 */
public class Miberix implements Serializable {
    /**
     * Java serialization compares this value when reading an object back. Fixing it stops the
     * runtime from computing a value that would change whenever the class changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These fields are package-private, so other classes in com.miberix.model can read and write
     * them without the accessors. agoTime is a separate display string: setting postDate does not
     * update it.
     */
    String objectId,question,typeOfQuestion,optionOfQuestion,image1,image2,image3,image4,image5,image6,image7,image8,image9,text1,text2,agoTime,category;

    /**
     * This is never null by default, so callers can set user fields without a null check unless
     * setmMiberixUser(null) is called.
     */
    private MiberixUser mMiberixUser=new MiberixUser();

    /**
     * Date is mutable and is stored by reference, so changing the caller's Date changes this
     * post's date.
     */
    Date postDate;
    /**
     * An unset location reads as 0.0 and 0.0, which looks the same as a real position at those
     * coordinates.
     */
    double latitude=0.0,longitude=0.0;

    /**
     * Both lists are null until set, so callers must check before calling size() or iterating.
     */
    List<String> listLike,listComment;

    /**
     * For serialization to succeed, each list set here must be a Serializable implementation;
     * otherwise writing the post throws NotSerializableException.
     */
    List<String> listOption1,listOption2,listOption3,listOption4,listOption5,listOption6,listOption7,listOption8,listOption9;
    /**
     * Vote counts are stored apart from the option lists and are never derived from them. For
     * example, setting listOption1 to three entries leaves voteOption1 at 0 until setVoteOption1
     * is called.
     */
    int voteOption1,voteOption2,voteOption3,voteOption4,voteOption5,voteOption6,voteOption7,voteOption8,voteOption9;

    /**
     * Accessors are named without the field prefix: isVote() and setVote(boolean), isFollow() and
     * setFollow(boolean), isSameUser() and setSameUser(boolean).
     */
    boolean isVote,isFollow,isSameUser;

    /**
     * Defaults to 2 unless setMiberixType is called.
     */
    int miberixType=2;

    /**
     * Returns the held instance itself, so edits made through it change this post's user data.
     */
    public MiberixUser getmMiberixUser() {
        return mMiberixUser;
    }

    public void setmMiberixUser(MiberixUser mMiberixUser) {
        this.mMiberixUser = mMiberixUser;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getTypeOfQuestion() {
        return typeOfQuestion;
    }

    public void setTypeOfQuestion(String typeOfQuestion) {
        this.typeOfQuestion = typeOfQuestion;
    }

    public String getOptionOfQuestion() {
        return optionOfQuestion;
    }

    public void setOptionOfQuestion(String optionOfQuestion) {
        this.optionOfQuestion = optionOfQuestion;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public Date getPostDate() {
        return postDate;
    }

    public void setPostDate(Date postDate) {
        this.postDate = postDate;
    }

   public String getAgoTime() {
        return agoTime;
    }

    /**
     * Stored as given; nothing here computes it from postDate.
     */
    public void setAgoTime(String agoTime) {
        this.agoTime = agoTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public List<String> getListLike() {
        return listLike;
    }

    public void setListLike(List<String> listLike) {
        this.listLike = listLike;
    }

    public List<String> getListComment() {
        return listComment;
    }

    public void setListComment(List<String> listComment) {
        this.listComment = listComment;
    }

    public List<String> getListOption1() {
        return listOption1;
    }

    public void setListOption1(List<String> listOption1) {
        this.listOption1 = listOption1;
    }

    public List<String> getListOption2() {
        return listOption2;
    }

    public void setListOption2(List<String> listOption2) {
        this.listOption2 = listOption2;
    }

    public int getVoteOption1() {
        return voteOption1;
    }

    public void setVoteOption1(int voteOption1) {
        this.voteOption1 = voteOption1;
    }

    public int getVoteOption2() {
        return voteOption2;
    }

    public void setVoteOption2(int voteOption2) {
        this.voteOption2 = voteOption2;
    }

    /**
     * Reads the isVote field; false until setVote(true) is called.
     */
    public boolean isVote() {
        return isVote;
    }

    public void setVote(boolean vote) {
        isVote = vote;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    /**
     * Returns 2 for a post whose type was never set.
     */
    public int getMiberixType() {
        return miberixType;
    }

    public void setMiberixType(int miberixType) {
        this.miberixType = miberixType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isSameUser() {
        return isSameUser;
    }

    public void setSameUser(boolean sameUser) {
        isSameUser = sameUser;
    }

    /**
     * Accessors for slots 3 to 9 follow the same pattern as slots 1 and 2, just grouped later in
     * the file.
     */
    public List<String> getListOption3() {
        return listOption3;
    }

    public void setListOption3(List<String> listOption3) {
        this.listOption3 = listOption3;
    }

    public List<String> getListOption4() {
        return listOption4;
    }

    public void setListOption4(List<String> listOption4) {
        this.listOption4 = listOption4;
    }

    public List<String> getListOption5() {
        return listOption5;
    }

    public void setListOption5(List<String> listOption5) {
        this.listOption5 = listOption5;
    }

    public List<String> getListOption6() {
        return listOption6;
    }

    public void setListOption6(List<String> listOption6) {
        this.listOption6 = listOption6;
    }

    public List<String> getListOption7() {
        return listOption7;
    }

    public void setListOption7(List<String> listOption7) {
        this.listOption7 = listOption7;
    }

    public List<String> getListOption8() {
        return listOption8;
    }

    public void setListOption8(List<String> listOption8) {
        this.listOption8 = listOption8;
    }

    public List<String> getListOption9() {
        return listOption9;
    }

    public void setListOption9(List<String> listOption9) {
        this.listOption9 = listOption9;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getImage4() {
        return image4;
    }

    public void setImage4(String image4) {
        this.image4 = image4;
    }

    public String getImage5() {
        return image5;
    }

    public void setImage5(String image5) {
        this.image5 = image5;
    }

    public String getImage6() {
        return image6;
    }

    public void setImage6(String image6) {
        this.image6 = image6;
    }

    public String getImage7() {
        return image7;
    }

    public void setImage7(String image7) {
        this.image7 = image7;
    }

    public String getImage8() {
        return image8;
    }

    public void setImage8(String image8) {
        this.image8 = image8;
    }

    public String getImage9() {
        return image9;
    }

    public void setImage9(String image9) {
        this.image9 = image9;
    }

    /**
     * Like slots 1 and 2, counts for slots 3 to 9 start at 0 and change only through their
     * setters.
     */
    public int getVoteOption3() {
        return voteOption3;
    }

    public void setVoteOption3(int voteOption3) {
        this.voteOption3 = voteOption3;
    }

    public int getVoteOption4() {
        return voteOption4;
    }

    public void setVoteOption4(int voteOption4) {
        this.voteOption4 = voteOption4;
    }

    public int getVoteOption5() {
        return voteOption5;
    }

    public void setVoteOption5(int voteOption5) {
        this.voteOption5 = voteOption5;
    }

    public int getVoteOption6() {
        return voteOption6;
    }

    public void setVoteOption6(int voteOption6) {
        this.voteOption6 = voteOption6;
    }

    public int getVoteOption7() {
        return voteOption7;
    }

    public void setVoteOption7(int voteOption7) {
        this.voteOption7 = voteOption7;
    }

    public int getVoteOption8() {
        return voteOption8;
    }

    public void setVoteOption8(int voteOption8) {
        this.voteOption8 = voteOption8;
    }

    public int getVoteOption9() {
        return voteOption9;
    }

    public void setVoteOption9(int voteOption9) {
        this.voteOption9 = voteOption9;
    }
}
