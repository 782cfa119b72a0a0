package jp.co.draredex.novelchan.util;

import java.util.ArrayList;
import java.util.List;

import jp.co.draredex.novelchan.data.Chapter;
import jp.co.draredex.novelchan.data.Effect;
import jp.co.draredex.novelchan.data.Instruction;

import org.json.JSONArray;

/**
 * スクリプトの出力ユーティリティ
 *
 */
public class ScriptExporter {

    /**
     * スクリプトをJSONArrayに変換
     * @param effectList エフェクトリスト
     * @param endFadeType 終了フェードの種類
     * @param endNextSceneIdStr 終了後の次のシーンID
     * @return JSONArray 実行するスクリプトが入っているjson配列
     */
    public JSONArray buildScriptArray(List<Effect> effectList, String endFadeType, String endNextSceneIdStr) {

        // Must not be null: isEmpty() is called on it directly.
        String nextSceneId = endNextSceneIdStr;

        // エフェクトから実行するスクリプトに変換
        List<String> escriptList = new ArrayList<String>();

        // With no next scene the label has two "***" fields, otherwise three. For example, fade
        // "1" and scene "5" give "label::s1***1***5".
        if (nextSceneId.isEmpty()) {
            escriptList.add("label::s1***"+endFadeType);
        } else {
            escriptList.add("label::s1***"+endFadeType+"***"+nextSceneId);
        }
        // Every effect that does not hit a continue adds exactly one entry, in list order. A type
        // matched by no branch adds an empty string.
        for (Effect effect : effectList) {
            StringBuilder escript = new StringBuilder();

            if (effect.type == 1) {
                // text must not be null. Text that is empty or exactly one newline produces no
                // entry.
                if (effect.text.equals("\n") || effect.text.isEmpty()) {
                    continue;
                }
                escript.append("m::");
                escript.append(effect.text);
                escript.append(",");
                escript.append(effect.fontSize);
                // The font size is followed by "z*z*z1" with no comma in between.
                escript.append("z*z*z1");

            } else if (effect.type == 19) {
                if (effect.text.equals("\n") || effect.text.isEmpty()) {
                    continue;
                }
                effect.text.split("\\n\\n");
                escript.append("auto_m::");
                escript.append(effect.text);
                escript.append(",");
                // Field order is text, wait time, immediate flag, font size, then two fixed zeros.
                escript.append(effect.autoTextWaitTime);
                escript.append(",");
                escript.append(effect.immediateDisplayFlag);
                escript.append(",");
                escript.append(effect.fontSize);
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 2 || effect.type == 3) {
                // Types 2 and 3 share the "i::" format. A null or empty image name drops the
                // effect.
                if (effect.imageName == null || effect.imageName.length() <= 0) {
                    continue;
                }
                escript.append("i::");
                escript.append("img_" + effect.imageNumber);
                escript.append(",");
                escript.append(effect.imageName);
                escript.append(",");
                escript.append(effect.imagePosition);
                escript.append(",");
                escript.append(effect.fadeFlag);
                escript.append(",");
                escript.append(effect.bgFlag);
                escript.append(",");
                escript.append(effect.mirrorFlag);
                // The matrix is appended after "***" only when it is non-null and non-empty.
                // Otherwise the entry ends at the mirror flag.
                if (!(effect.imageMatrix == null) && !(effect.imageMatrix.equals(""))) {
                    escript.append("***");
                    escript.append(effect.imageMatrix);
                }

            } else if (effect.type == 4) {
                // An image number of 0 drops the effect. The same rule applies to types 20, 21 and
                // 5.
                if (effect.imageNumber == 0) {
                    continue;
                }
                escript.append("ci::");
                escript.append("img_" + effect.imageNumber);
                escript.append(",");
                escript.append(effect.imageName);
                escript.append(",");
                escript.append(effect.imagePosition);
                escript.append(",");
                escript.append(effect.fadeFlag);
                escript.append(",");
                escript.append(effect.mirrorFlag);
                escript.append(",");
                escript.append(effect.opacity);
                if (!(effect.imageMatrix == null) && !(effect.imageMatrix.equals(""))) {
                    escript.append("***");
                    escript.append(effect.imageMatrix);
                }
            } else if (effect.type == 20) {
                if (effect.imageNumber == 0) {
                    continue;
                }
                escript.append("anim_img::");
                escript.append("img_" + effect.imageNumber);
                escript.append(",");
                escript.append(effect.imageName);
                escript.append(",");
                escript.append(effect.imagePosition);
                escript.append(",");
                escript.append(effect.mirrorFlag);
                escript.append(",");
                escript.append(String.valueOf(effect.moveImageTime));
                escript.append(",");
                escript.append(String.valueOf(effect.opacity));
                escript.append(",");
                escript.append(String.valueOf(effect.syncMove));
                escript.append(",");
                escript.append("0");
                if (!(effect.imageMatrix == null) && !(effect.imageMatrix.equals(""))) {
                    escript.append("***");
                    escript.append(effect.imageMatrix);
                }

            } else if (effect.type == 21) {
                if (effect.imageNumber == 0) {
                    continue;
                }
                escript.append("trans_img::");
                escript.append("img_" + effect.imageNumber);
                escript.append(",");
                escript.append(effect.fadeFlag);
                escript.append(",");
                escript.append(String.valueOf(effect.opacity));
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 5) {
                if (effect.imageNumber == 0) {
                    continue;
                }
                escript.append("ei::");
                escript.append("img_" + effect.imageNumber);
                escript.append(",");
                escript.append(effect.fadeFlag);

            } else if (effect.type == 6) {
                // A next scene id of 0 drops the effect.
                if (effect.nextSceneId == 0) {
                    continue;
                }
                escript.append("sc::");
                escript.append(effect.nextSceneId);
                escript.append("z*z*z");
                escript.append(effect.fadeFlag);

            } else if (effect.type == 7) {
                // choiceList must not be null. An empty list drops the effect.
                if (effect.choiceList.size() == 0) {
                    continue;
                }
                escript.append("select::");
                escript.append(effect.question);
                boolean scriptFlag = true;

                // Choices with null content are skipped. Each kept choice adds
                // ",content,nextSceneId" followed by "z*z*z" and the fade flag.
                for (Chapter chapter : effect.choiceList) {
                    if (chapter.content == null) {
                        continue;
                    }
                    scriptFlag = false;
                    escript.append(",");
                    escript.append(chapter.content);
                    escript.append(",");
                    escript.append(chapter.nextSceneId);
                    escript.append("z*z*z");
                    escript.append(chapter.fadeFlag);

                }
                // If every choice had null content, only the question was built and the whole
                // entry is dropped.
                if (scriptFlag) {
                    continue;
                }

            } else if (effect.type == 8) {
                if (effect.choiceList.size() == 0) {
                    continue;
                }
                escript.append("select_w_pc::");
                escript.append(effect.question);

                // Choices are joined with "**" and their parameter parts with "++". A choice with
                // null content adds nothing.
                for (Chapter chapter : effect.choiceList) {
                    if (chapter.content == null) {
                        continue;
                    }
                    escript.append("**");
                    escript.append(chapter.content);
                    escript.append(",");
                    escript.append(chapter.nextSceneId);
                    escript.append("z*z*z");
                    escript.append(chapter.fadeFlag);
                    
                    // 種別2以外かつ値0の条件だけの場合は条件の内容を出力しない
                    boolean fAllDisplay = true;

                    // The flag stays true only when no entry has updownType 2 and every
                    // updownValue is 0. In that case the choice gets a single bare "++" and no
                    // parameter detail.
                    for (int i = 0; i < chapter.parameterList.size(); i++) {
                        if (chapter.parameterList.get(i).updownType == 2) {
                            fAllDisplay = false;
                            break;
                        }
                        if (chapter.parameterList.get(i).updownValue != 0) {
                            fAllDisplay = false;
                        }
                    }

                    // An empty parameter list also yields a single "++".
                    if (chapter.parameterList.isEmpty() || chapter.parameterList == null) {
                        escript.append("++");
                    } else {
                        for (Instruction instruction : chapter.parameterList) {
                            escript.append("++");
                            if (fAllDisplay) {
                                break;
                            }
                            escript.append(instruction.name);
                            escript.append(",");
                            escript.append("flag_" + instruction.flagNameId);
                            escript.append(",");
                            escript.append(instruction.updownType);
                            escript.append(",");
                            escript.append(instruction.updownValue);

                            // A negative updownValue selects the condition form. -1 appends
                            // conditionType as is, -2 appends it with a "flag_" prefix, and any
                            // other negative appends only conditionValue. Non-negative values pad
                            // with ",0,0" instead.
                            if (instruction.updownValue < 0) {
                                if (instruction.updownValue == -1) {
                                    escript.append("," + instruction.conditionType);
                                } else if (instruction.updownValue == -2) {
                                    escript.append(",flag_" + instruction.conditionType);
                                }
                                escript.append("," + instruction.conditionValue);
                            } else {
                                escript.append(",0,0");
                            }
                        }
                    }
                }
            } else if (effect.type == 9) {
                escript.append("param_select::");
                int i = 0;

                for (Chapter chapter : effect.choiceList) {

                    // i is pre-incremented, so the last choice is labelled "3" and the others by
                    // their zero-based index. For three choices the labels are "0", "1", "3".
                    if (effect.choiceList.size() == ++i) {
                        escript.append("3");
                    } else {
                        escript.append(String.valueOf(i - 1));
                    }

                    escript.append(",");
                    escript.append(chapter.nextSceneId);
                    escript.append("z*z*z");
                    escript.append(chapter.fadeFlag);

                    // Conditions are written only if at least one entry has a nonzero
                    // conditionType. Once one is found, every entry in the list is written once,
                    // including those with conditionType 0, and the outer loop stops.
                    for (Instruction instruction : chapter.parameterList) {
                        if (instruction.conditionType == 0) {
                            continue;
                        }

                        for (Instruction instruction2 : chapter.parameterList) {
                            escript.append("++");
                            escript.append(instruction2.name);
                            escript.append(",");
                            escript.append("flag_" + instruction2.flagNameId);
                            escript.append(",");
                            escript.append(instruction2.conditionType);
                            escript.append(",");
                            escript.append(instruction2.conditionValue);
                            escript.append(",");
                            // A conditionValue of -1 points at another parameter, so that
                            // parameter's flag name is written instead of 0.
                            if (instruction2.conditionValue == -1) {
                                escript.append("flag_" + instruction2.conditionParamFlagNameId);
                            } else {
                                escript.append("0");
                            }
                            escript.append(",");
                            escript.append("0");
                            escript.append(",");
                            escript.append("0");
                        }

                        break;
                    }
                    // "**" separates choices, so none follows the last one.
                    if (effect.choiceList.size() != i) {
                        escript.append("**");
                    }
                }
            } else if (effect.type == 10) {
                escript.append("param_change::");
                int fScript = 0;
                boolean scriptFlag = false;

                for (Instruction instruction : effect.parameterList) {

                    // Entries of updownType 0 or 1 with a zero amount would change nothing and are
                    // left out.
                    if ((instruction.updownType == 0 || instruction.updownType == 1) && instruction.updownValue == 0) {
                        continue;
                    }

                    // fScript marks that an entry has already been written, so "**" goes only
                    // between entries.
                    if (fScript != 0) {
                        escript.append("**");
                    }
                    fScript = 1;
                    scriptFlag = true;
                    escript.append(instruction.name);
                    escript.append(",");
                    escript.append("flag_" + instruction.flagNameId);
                    escript.append(",");
                    escript.append(instruction.updownType);
                    escript.append(",");
                    escript.append(instruction.updownValue);

                    if (instruction.updownValue < 0) {
                        if (instruction.updownValue == -1) {
                            escript.append("," + instruction.conditionType);
                        } else if (instruction.updownValue == -2) {
                            escript.append(",flag_" + instruction.conditionType);
                        }
                        escript.append("," + instruction.conditionValue);
                    } else {
                        escript.append(",0,0");
                    }
                }
                // If every entry was left out, the whole effect is dropped.
                if (!scriptFlag) {
                    continue;
                }

            } else if (effect.type == 11) {
                if (effect.soundName == null) {
                    continue;
                }
                escript.append("bgm::");
                escript.append(effect.soundName);
                escript.append(",");
                // "%.2f" writes two decimals, so 0.5 becomes "0.50". The decimal separator follows
                // the default locale.
                escript.append(String.format("%.2f", effect.soundVolume));
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 12) {
                escript.append("sbgm::");
                escript.append(effect.fadeFlag);

            } else if (effect.type == 15) {
                if (effect.soundName == null) {
                    continue;
                }
                escript.append("sse::");
                escript.append(effect.soundName);
                escript.append(",");
                escript.append(effect.seLoop);
                escript.append(",");
                escript.append(effect.seLoopInterval);
                escript.append(",");
                escript.append(effect.seLoopCount);
                escript.append(",");
                // The fifth field is always "1".
                escript.append("1");
                escript.append(",");
                escript.append(String.format("%.2f", effect.soundVolume));
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 16) {
                escript.append("ese::");
                escript.append("0");
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 13) {
                if (effect.soundName == null) {
                    continue;
                }
                escript.append("as::");
                escript.append(effect.soundName);
                escript.append(",");
                escript.append("1");
                escript.append(",");
                escript.append(String.format("%.2f", effect.soundVolume));
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 14) {
                escript.append("sas::");
                escript.append(effect.fadeFlag);

            } else if (effect.type == 17) {
                escript.append("vb::");

            } else if (effect.type == 18) {
                escript.append("stop::");
                escript.append(effect.waitTime);

            } else if (effect.type == 22) {
                if (effect.soundName != null) {
                    escript.append("vc::");
                    escript.append(effect.soundName);
                    escript.append(",");
                    escript.append(String.format("%.2f", effect.soundVolume));
                    escript.append(",");
                    escript.append(",");
                    escript.append(",");
                }

            } else if (effect.type == 23) {
                escript.append("evc::");
                escript.append(",");
                escript.append(",");
                escript.append(",");

            } else if (effect.type == 24) {
                escript.append("cbgmv::");
                escript.append(String.format("%.2f", effect.soundVolume));
                escript.append(",");
                escript.append(",");

            } else if (effect.type == 25) {
                escript.append("casv::");
                escript.append(String.format("%.2f", effect.soundVolume));
                escript.append(",");
                escript.append(",");
            }

            escriptList.add(escript.toString());
        }
        // The closing label is always the last element, even when effectList is empty.
        escriptList.add("e_label::s1");

        System.out.println(escriptList);
        return new JSONArray(escriptList);
    }

    /**
     * Returns the same array as buildScriptArray, serialised as JSON text.
     */
    public String buildScriptString(List<Effect> effectList, String endFadeType, String endNextSceneIdStr) {
        return buildScriptArray(effectList, endFadeType, endNextSceneIdStr).toString();
    }
}
