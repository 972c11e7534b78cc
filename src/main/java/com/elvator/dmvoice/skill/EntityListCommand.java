/*
 * Holds a list of result entities of one class and an index over them, so search results can be
 * browsed by voice. describe announces the count with wording chosen by entity class and then
 * gives the current entity's description. next, prev and moveTo move the index and report done,
 * passing this object as the Action0. call plays the selected entity's audio URL.
 * speakRiddleAnswer reads out the answer of the selected riddle.
 */
package com.elvator.dmvoice.skill;

import android.content.Context;
import android.text.TextUtils;

import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.entity.AirplaneEntity;
import com.elvator.dmvoice.entity.AnimalCryEntity;
import com.elvator.dmvoice.entity.BaseDataEntity;
import com.elvator.dmvoice.entity.BibleDataEntity;
import com.elvator.dmvoice.entity.CookBookEntity;
import com.elvator.dmvoice.entity.DreamEntity;
import com.elvator.dmvoice.entity.FunnyPassage;
import com.elvator.dmvoice.entity.HealthDataEntity;
import com.elvator.dmvoice.entity.HistoryDataEntity;
import com.elvator.dmvoice.entity.JokerDataEntity;
import com.elvator.dmvoice.entity.MeditationTimeDataEntity;
import com.elvator.dmvoice.entity.NewsEntity;
import com.elvator.dmvoice.entity.NovelEntity;
import com.elvator.dmvoice.entity.OcularGymDataEntity;
import com.elvator.dmvoice.entity.OpenClassDataEntity;
import com.elvator.dmvoice.entity.PoetryEntity;
import com.elvator.dmvoice.entity.RiddleEntity;
import com.elvator.dmvoice.entity.SemanticResult;
import com.elvator.dmvoice.entity.SleepDataEntity;
import com.elvator.dmvoice.entity.SmarterDataEntity;
import com.elvator.dmvoice.entity.StoryEntity;
import com.elvator.dmvoice.entity.TrainEntity;
import com.elvator.dmvoice.entity.VideoDataEntity;
import com.elvator.dmvoice.entity.WhiteNoiseDataEntity;
import com.elvator.dmvoice.semantic.AudioPlayer;
import com.elvator.support.Fusion;
import com.elvator.util.NumberParser;

import java.util.List;

import rx.functions.Action0;

public class EntityListCommand<T extends BaseDataEntity> extends BaseIntent implements Action0{
	/**
	 * Compared by identity in describe to choose the wording and measure word, and in
	 * speakRiddleAnswer to detect riddles.
	 */
	Class<T> entityClass;
	private List<T> entities;
	/**
	 * -1 means nothing is selected yet. The first describe with results sets it to 0.
	 */
	protected int index = -1;

	/**
	 * An in-range index is stored and reported done with this object, then returns true. Out of
	 * range on a non-empty list, the index stays put and a notice is spoken. With notice true the
	 * message says last or first, depending on whether index reached count; with notice false it
	 * says "only N results". Returns false only for a null or empty list. Example: count 3, index
	 * 2, next() tries 3 ≥ 3, says "已是最后一个了。", and the index stays 2.
	 */
	public boolean moveToWithNotice(int index, boolean notice) {
		int count = entities == null ? 0 : entities.size();
		if (index >= 0 && count > index) {
			this.index = index;
			VoiceRequestFactory.sendDone(true, this, this, null);
			return true;
		} else if (count > 0) {
			if(notice){
				VoiceRequestFactory.send(VoiceState.DONE, index >= count ? "已是最后一个了。" : "已是第一个了。");
			} else {
				VoiceRequestFactory.send(VoiceState.DONE, "只有" + count + "个结果");
			}
			return true;
		}
		return false;
	}
	
	public boolean next() {
		return moveToWithNotice(index + 1, true);
	}

	public boolean prev() {
		return moveToWithNotice(index - 1, true);
	}

	public boolean moveTo(int index) {
		return moveToWithNotice(index, false);
	}

	/**
	 * With index still -1, this is true for any non-empty list.
	 */
	public boolean hasNext() {
		return entities != null && entities.size() > index + 1;
	}

	@Override
	public void call() {
		// Does nothing without a valid selection. An entity with an empty URL plays nothing.
		if (index < 0 || Fusion.isEmpty(entities) || (entities.size() <= index)) {
			return;
		}
		String voiceUrl = entities.get(index).getUrl();
		if (!Fusion.isEmpty(voiceUrl)) {
			AudioPlayer.getInstance().play(voiceUrl, this);
		}
	}

	@Override
	public String describe(Context context) {
		// Once an item is selected, describe speaks and returns only that item's description,
		// without the count.
		if(index >= 0){
			String desc = entities.get(index).getDesc();
			NumberParser.speak(desc);
			return desc;
		}
		int count = entities == null ? 0: entities.size();
		StringBuilder ret = new StringBuilder();
		// With no entities, the result's own answer text is spoken and returned.
		if (count == 0) {
			NumberParser.speak(result.answer);
			return ret.append(result.answer).toString();
		} else {
			// The first listing selects item 0, so a following next() moves to item 1.
			index = 0;
		}
		BaseDataEntity entity = entities.get(index);
		// When the first entity has an audio URL, the "first one:" lead-in is left out. Example: 5
		// poems without URLs give "找到5首诗词。第一首:" followed by the description.
		boolean needUrl = !Fusion.isEmpty(entity.getUrl());
		ret.append("找到").append(count);
		if (entityClass == PoetryEntity.class) { /* 诗词 */
			ret.append("首诗词。");
			if (!needUrl) {
				ret.append("第一首:");
			}
		} else if (entityClass == CookBookEntity.class) { /* 美食 */
			ret.append("种做法。");
			if (!needUrl) {
				ret.append("第一种:");
			}
		} else if (entityClass == NewsEntity.class) { /* 新闻 */
			ret.append("条新闻。");
			if (!needUrl) {
				ret.append("第一条:");
			}
		} else if (entityClass == VideoDataEntity.class) {
			// For video entities the wording depends on the result's service. Any other service
			// adds nothing after the count, so the description follows "找到N" directly.
			if (TextUtils.equals(result.service, "storyTelling")) { /* 评书 */
				ret.append("个评书。");
				if (!needUrl) {
					ret.append("第一个:");
				}
			} else if (TextUtils.equals(result.service, "crossTalk")) { /* 相声 */
				ret.append("个相声小品。");
				if (!needUrl) {
					ret.append("第一个:");
				}
			} else if (TextUtils.equals(result.service, "drama")) { /* 戏曲 */
				ret.append("个戏曲。");
				if (!needUrl) {
					ret.append("第一个:");
				}
			}
		} else if (entityClass == CookBookEntity.class) { /* 烹饪 */
			ret.append("种做法。");
			if (!needUrl) {
				ret.append("第一种:");
			}
		} else if (entityClass == JokerDataEntity.class){ /* 笑话 */
			ret.append("个笑话。");
			if (!needUrl) {
				ret.append("第一个:");
			}
		} else if (entityClass == AnimalCryEntity.class){ /* 动物叫声 */
			// The animal name is taken from the first entity and placed into the count sentence.
			ret.append("种")
			.append(((AnimalCryEntity)entity).getName())
			.append("叫声。");
			if (!needUrl) {
				ret.append("第一种:");
			}
		} else if (entityClass == HealthDataEntity.class){ /* 健康讲座 */
			ret.append("个讲课讲座。");
			if (!needUrl) {
				ret.append("第一个:");
			}
		} else if (entityClass == HistoryDataEntity.class){ /* 历史 */
			ret.append("个相关历史。");
			if (!needUrl) {
				ret.append("第一个:");
			}
		} else if (entityClass == StoryEntity.class){ /* 故事 */
			ret.append("个故事。");
			if (!needUrl) {
				ret.append("第一个:");
			}
		} else if (entityClass == NovelEntity.class){ /* 小说 */
			ret.append("个小说。");
			if (!needUrl) {
				ret.append("第一个:");
			}
		} else if (entityClass == BibleDataEntity.class){ /* 圣经 */
			ret.append("条圣经。");
			if (!needUrl) {
				ret.append("第一条:");
			}
		} else if (entityClass == WhiteNoiseDataEntity.class){ /* 白噪音 */
			ret.append("条白噪音。");
			if (!needUrl) {
				ret.append("第一条:");
			}
		} else if (entityClass == OcularGymDataEntity.class){ /* 眼保健操 */
			ret.append("种眼保健操。");
			if (!needUrl) {
				ret.append("第一种:");
			}
		} else if (entityClass == SleepDataEntity.class){ /* 助眠 */
			ret.append("条好好睡觉。");
			if (!needUrl) {
				ret.append("第一条:");
			}
		} else if (entityClass == SmarterDataEntity.class){ /* 越听越聪明 */
			ret.append("条越听越聪明。");
			if (!needUrl) {
				ret.append("第一条:");
			}
		} else if (entityClass == MeditationTimeDataEntity.class){ /* 冥想 */
			ret.append("条冥想时刻。");
			if (!needUrl) {
				ret.append("第一条:");
			}
		} else if (entityClass == FunnyPassage.class){ /* 搞笑 */
			ret.append("个搞笑段子。");
			if (!needUrl) {
				ret.append("第一个:");
			}
		} else if (entityClass == OpenClassDataEntity.class){ /* 公开课 */
			// Here the full stop belongs to the lead-in, so with a URL the count has no closing
			// full stop.
			ret.append("讲公开课");
			if (!needUrl) {
				ret.append("。第一讲:");
			}
		} else if (entityClass == FunnyPassage.class){ /* 名人演讲 */
			ret.append("讲名人演讲。");
			if (!needUrl) {
				ret.append("第一讲:");
			}
		} else if (entityClass == TrainEntity.class){ /* 火车 */
			ret.append("趟火车。");
			if (!needUrl) {
				ret.append("推荐:");
			}
		} else if (entityClass == AirplaneEntity.class){ /* 航班 */
			ret.append("个航班。");
			if (!needUrl) {
				ret.append("推荐:");
			}
		} else if (entityClass == DreamEntity.class){ /* 解梦 */
			ret.append("种解梦。");
			if (!needUrl) {
				ret.append("第一种:");
			}
		} else if (entityClass == RiddleEntity.class){ /* 谜语 */
			ret.append("个谜语。");
			if (!needUrl) {
				ret.append("第一个:");
			}
		}
		// Only the description is spoken. The count summary appears only in the returned text.
		NumberParser.speak(entity.getDesc());
		String desc = entity.getDesc();
		return ret.append(desc).toString();
	}

	public boolean speakRiddleAnswer(SemanticResult result) {
		// Acts only for riddle lists on a "riddleAnswer" operation and reads the answer of the
		// entity at the current index. It returns false otherwise, so the caller can handle the
		// request another way.
		if(this.entityClass == RiddleEntity.class && "riddleAnswer".equals(result.getOperation())){
			RiddleEntity e = (RiddleEntity) this.entities.get(index);
			VoiceRequestFactory.send(VoiceState.PROMPT, "答案是：" +e.getAnswer());
			return true;
		}
		return false;
	}
}
