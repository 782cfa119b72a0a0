/*
 * Turns an ordered list of Effect editing records into the command lines a player runs, returned
 * as a JSONArray of strings. buildScriptArray opens the output with a "label::s1" header carrying
 * the ending BGM and an optional epilogue, and closes it with "e_label::s1". Between them, each
 * effect is mapped by its numeric type to a prefix such as "m::" or "bgm::" followed by
 * comma-separated arguments, and effects lacking their required data are dropped.
 * buildScriptString returns the same array as JSON text. No state is kept between calls.
 */
package jp.co.draredex.novelchan.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
     * @param epilogueType ending BGM (NovelScene.epilogueType)
     * @param epilogueText epilogue text (NovelScene.epilogueText)
     * @return JSONArray 実行するスクリプトが入っているjson配列
     */
    public JSONArray buildScriptArray(List<Effect> effectList, String epilogueType, String epilogueText) {

        // epilogueText must not be null, since isEmpty is called on it.
        String epilogue = epilogueText;

        // エフェクトから実行するスクリプトに変換
        List<String> escriptList = new ArrayList<String>();

        // With no epilogue the label has two "***" fields, otherwise three. For example, ending
        // BGM "1" and epilogue "The end" give "label::s1***1***The end".
        if (epilogue.isEmpty()) {
            escriptList.add("label::s1***"+epilogueType);
        } else {
            escriptList.add("label::s1***"+epilogueType+"***"+epilogue);
        }
        // Output order follows list order, with one entry per effect except the effects that hit a
        // continue.
        for (Effect effect : effectList) {
            StringBuilder escript = new StringBuilder();

            if (effect.type == 1) {
                // summary must not be null. Text that is empty or exactly one newline produces no
                // entry.
                if (effect.summary.equals("\n") || effect.summary.isEmpty()) {
                    continue;
                }
                // The summary text is written as is, with no escaping, so any commas inside it
                // stay in the output. For example, summary "Hello" with fontSize 20 gives
                // "m::Hello,20z*z*z1".
                escript.append("m::");
                escript.append(effect.summary);
                escript.append(",");
                escript.append(effect.fontSize);
                escript.append("z*z*z1");

            } else if (effect.type == 19) {
                if (effect.summary.equals("\n") || effect.summary.isEmpty()) {
                    continue;
                }
                effect.summary.split("\\n\\n");
                // Type 19 writes summary, endAlpha, blendMode and fontSize, then two fixed zeros;
                // summary "Hi", 1, 0, 20 gives "auto_m::Hi,1,0,20,0,0".
                escript.append("auto_m::");
                escript.append(effect.summary);
                escript.append(",");
                escript.append(effect.endAlpha);
                escript.append(",");
                escript.append(effect.blendMode);
                escript.append(",");
                escript.append(effect.fontSize);
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 2 || effect.type == 3) {
                // Types 2 and 3 share one format and are dropped when there is no background path.
                if (effect.backgroundPath == null || effect.backgroundPath.length() <= 0) {
                    continue;
                }
                escript.append("i::");
                // The image slot is named from alignment, so alignment 2 gives "img_2".
                escript.append("img_" + effect.alignment);
                escript.append(",");
                escript.append(effect.backgroundPath);
                escript.append(",");
                escript.append(effect.speed);
                escript.append(",");
                escript.append(effect.opacity);
                escript.append(",");
                escript.append(effect.volume);
                escript.append(",");
                escript.append(effect.loopCount);
                // The "***" suffix is added only when text is non-null and non-empty; otherwise
                // the line ends after loopCount.
                if (!(effect.text == null) && !(effect.text.equals(""))) {
                    escript.append("***");
                    escript.append(effect.text);
                }

            } else if (effect.type == 4) {
                // For types 4, 20, 21 and 5, alignment 0 names no image slot, and the effect is
                // dropped.
                if (effect.alignment == 0) {
                    continue;
                }
                escript.append("ci::");
                escript.append("img_" + effect.alignment);
                escript.append(",");
                escript.append(effect.backgroundPath);
                escript.append(",");
                escript.append(effect.speed);
                escript.append(",");
                escript.append(effect.opacity);
                escript.append(",");
                escript.append(effect.loopCount);
                escript.append(",");
                escript.append(effect.delayFrames);
                if (!(effect.text == null) && !(effect.text.equals(""))) {
                    escript.append("***");
                    escript.append(effect.text);
                }
            } else if (effect.type == 20) {
                if (effect.alignment == 0) {
                    continue;
                }
                escript.append("anim_img::");
                escript.append("img_" + effect.alignment);
                escript.append(",");
                escript.append(effect.backgroundPath);
                escript.append(",");
                escript.append(effect.speed);
                escript.append(",");
                escript.append(effect.loopCount);
                escript.append(",");
                // endScale, delayFrames and flags follow loopCount, and a fixed "0" closes the
                // argument list before any optional text.
                escript.append(String.valueOf(effect.endScale));
                escript.append(",");
                escript.append(String.valueOf(effect.delayFrames));
                escript.append(",");
                escript.append(String.valueOf(effect.flags));
                escript.append(",");
                escript.append("0");
                if (!(effect.text == null) && !(effect.text.equals(""))) {
                    escript.append("***");
                    escript.append(effect.text);
                }

            } else if (effect.type == 21) {
                if (effect.alignment == 0) {
                    continue;
                }
                // Only opacity and delayFrames vary here; three fixed zeros pad the argument list.
                escript.append("trans_img::");
                escript.append("img_" + effect.alignment);
                escript.append(",");
                escript.append(effect.opacity);
                escript.append(",");
                escript.append(String.valueOf(effect.delayFrames));
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 5) {
                if (effect.alignment == 0) {
                    continue;
                }
                escript.append("ei::");
                escript.append("img_" + effect.alignment);
                escript.append(",");
                escript.append(effect.opacity);

            } else if (effect.type == 6) {
                // A repeatCount of 0 drops the effect. For example, repeatCount 3 with opacity 1
                // gives "sc::3z*z*z1".
                if (effect.repeatCount == 0) {
                    continue;
                }
                escript.append("sc::");
                escript.append(effect.repeatCount);
                escript.append("z*z*z");
                escript.append(effect.opacity);

            } else if (effect.type == 7) {
                // branches must not be null. An empty list drops the effect.
                if (effect.branches.size() == 0) {
                    continue;
                }
                escript.append("select::");
                escript.append(effect.extraText);
                // scriptFlag stays true until a branch with a title is written; if every title is
                // null, the whole effect is dropped, not emitted as a bare prompt.
                boolean scriptFlag = true;

                // Each titled branch adds ",title,number" then "z*z*z" and lineCount. extraText
                // "Go?" with branches Left/2/0 and Right/3/0 gives
                // "select::Go?,Left,2z*z*z0,Right,3z*z*z0".
                for (Chapter chapter : effect.branches) {
                    if (chapter.title == null) {
                        continue;
                    }
                    scriptFlag = false;
                    escript.append(",");
                    escript.append(chapter.title);
                    escript.append(",");
                    escript.append(chapter.number);
                    escript.append("z*z*z");
                    escript.append(chapter.lineCount);

                }
                if (scriptFlag) {
                    continue;
                }

            } else if (effect.type == 8) {
                if (effect.branches.size() == 0) {
                    continue;
                }
                // Branches are introduced by "**" and conditions by "++". Unlike type 7, this
                // effect is still emitted when every branch title is null.
                escript.append("select_w_pc::");
                escript.append(effect.extraText);

                for (Chapter chapter : effect.branches) {
                    if (chapter.title == null) {
                        continue;
                    }
                    escript.append("**");
                    escript.append(chapter.title);
                    escript.append(",");
                    escript.append(chapter.number);
                    escript.append("z*z*z");
                    escript.append(chapter.lineCount);
                    
                    // 種別2以外かつ値0の条件だけの場合は条件の内容を出力しない
                    boolean fAllDisplay = true;

                    // fAllDisplay ends false if any condition has valueA 2 or any nonzero valueB.
                    // Conditions with (1,0) and (0,0) keep it true, so the first pass of the loop
                    // below writes one "++" and breaks.
                    for (int i = 0; i < chapter.elements.size(); i++) {
                        if (chapter.elements.get(i).valueA == 2) {
                            fAllDisplay = false;
                            break;
                        }
                        if (chapter.elements.get(i).valueB != 0) {
                            fAllDisplay = false;
                        }
                    }

                    // An empty condition list gives the branch a single bare "++", the same ending
                    // as the all-hidden case.
                    if (chapter.elements.isEmpty() || chapter.elements == null) {
                        escript.append("++");
                    } else {
                        for (Instruction instruction : chapter.elements) {
                            escript.append("++");
                            if (fAllDisplay) {
                                break;
                            }
                            // Each written condition is text, "flag_" plus its sequence, valueA
                            // and valueB, followed by two more fields chosen below.
                            escript.append(instruction.text);
                            escript.append(",");
                            escript.append("flag_" + instruction.sequence);
                            escript.append(",");
                            escript.append(instruction.valueA);
                            escript.append(",");
                            escript.append(instruction.valueB);

                            // valueB -1 appends valueC as a plain number; valueB -2 appends it in
                            // the same "flag_" form as a parameter reference. Either case then
                            // appends valueD. Other negative values append only valueD.
                            if (instruction.valueB < 0) {
                                if (instruction.valueB == -1) {
                                    escript.append("," + instruction.valueC);
                                } else if (instruction.valueB == -2) {
                                    escript.append(",flag_" + instruction.valueC);
                                }
                                escript.append("," + instruction.valueD);
                            } else {
                                // A non-negative valueB pads with ",0,0", so the condition still
                                // has six fields.
                                escript.append(",0,0");
                            }
                        }
                    }
                }
            } else if (effect.type == 9) {
                // Each branch is tagged by its index, except the last, which always gets "3". With
                // three branches the tags are "0", "1", "3"; with one branch the only tag is "3".
                escript.append("param_select::");
                int i = 0;

                for (Chapter chapter : effect.branches) {

                    // i is incremented before the compare, so it equals the 1-based branch number
                    // and i - 1 is the 0-based one.
                    if (effect.branches.size() == ++i) {
                        escript.append("3");
                    } else {
                        escript.append(String.valueOf(i - 1));
                    }

                    escript.append(",");
                    escript.append(chapter.number);
                    escript.append("z*z*z");
                    escript.append(chapter.lineCount);

                    // Finds the first condition with a nonzero valueC; if there is one, every
                    // condition of the branch is written, including those with valueC 0, and the
                    // loop stops. If every valueC is 0, the branch carries no conditions.
                    for (Instruction instruction : chapter.elements) {
                        if (instruction.valueC == 0) {
                            continue;
                        }

                        for (Instruction instruction2 : chapter.elements) {
                            escript.append("++");
                            escript.append(instruction2.text);
                            escript.append(",");
                            escript.append("flag_" + instruction2.sequence);
                            escript.append(",");
                            escript.append(instruction2.valueC);
                            escript.append(",");
                            escript.append(instruction2.valueD);
                            escript.append(",");
                            // A valueD of -1 writes valueE in "flag_" form; any other valueD
                            // writes "0". Two fixed zeros follow, giving seven fields per
                            // condition.
                            if (instruction2.valueD == -1) {
                                escript.append("flag_" + instruction2.valueE);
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
                    // "**" separates branches, so none follows the last one.
                    if (effect.branches.size() != i) {
                        escript.append("**");
                    }
                }
            } else if (effect.type == 10) {
                escript.append("param_change::");
                int fScript = 0;
                boolean scriptFlag = false;

                for (Instruction instruction : effect.instructions) {

                    // A change whose valueA is 0 or 1 with valueB 0 is skipped; any other valueA
                    // is written even when valueB is 0.
                    if ((instruction.valueA == 0 || instruction.valueA == 1) && instruction.valueB == 0) {
                        continue;
                    }

                    // fScript marks that a change was already written, so "**" goes between
                    // changes and never before the first.
                    if (fScript != 0) {
                        escript.append("**");
                    }
                    fScript = 1;
                    scriptFlag = true;
                    escript.append(instruction.text);
                    escript.append(",");
                    escript.append("flag_" + instruction.sequence);
                    escript.append(",");
                    escript.append(instruction.valueA);
                    escript.append(",");
                    escript.append(instruction.valueB);

                    if (instruction.valueB < 0) {
                        if (instruction.valueB == -1) {
                            escript.append("," + instruction.valueC);
                        } else if (instruction.valueB == -2) {
                            escript.append(",flag_" + instruction.valueC);
                        }
                        escript.append("," + instruction.valueD);
                    } else {
                        escript.append(",0,0");
                    }
                }
                // When every change was skipped, the effect is dropped rather than emitted as a
                // bare "param_change::".
                if (!scriptFlag) {
                    continue;
                }

            } else if (effect.type == 11) {
                if (effect.imageUrl == null) {
                    continue;
                }
                // Format is imageUrl, volume scale and two fixed zeros. imageUrl "a" with scale 1
                // gives "bgm::a,1.00,0,0".
                escript.append("bgm::");
                escript.append(effect.imageUrl);
                escript.append(",");
                // "%.2f" writes two decimals, so 0.5 becomes "0.50". Locale.US keeps the decimal point a
                // "." in every locale, because the import splits the arguments on ",".
                escript.append(String.format(Locale.US, "%.2f", effect.scale));
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 12) {
                escript.append("sbgm::");
                escript.append(effect.opacity);

            } else if (effect.type == 15) {
                if (effect.imageUrl == null) {
                    continue;
                }
                // Writes imageUrl, duration, alpha and zIndex, a fixed "1", the scale with two
                // decimals, and a closing "0".
                escript.append("sse::");
                escript.append(effect.imageUrl);
                escript.append(",");
                escript.append(effect.duration);
                escript.append(",");
                escript.append(effect.alpha);
                escript.append(",");
                escript.append(effect.zIndex);
                escript.append(",");
                escript.append("1");
                escript.append(",");
                escript.append(String.format(Locale.US, "%.2f", effect.scale));
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 16) {
                // Types 16, 17 and 23 ignore every field of the effect and always give the same
                // fixed line.
                escript.append("ese::");
                escript.append("0");
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 13) {
                if (effect.imageUrl == null) {
                    continue;
                }
                escript.append("as::");
                escript.append(effect.imageUrl);
                escript.append(",");
                escript.append("1");
                escript.append(",");
                escript.append(String.format(Locale.US, "%.2f", effect.scale));
                escript.append(",");
                escript.append("0");
                escript.append(",");
                escript.append("0");

            } else if (effect.type == 14) {
                escript.append("sas::");
                escript.append(effect.opacity);

            } else if (effect.type == 17) {
                escript.append("vb::");

            } else if (effect.type == 18) {
                escript.append("stop::");
                escript.append(effect.startAlpha);

            } else if (effect.type == 22) {
                // A null imageUrl is not skipped here: the empty builder still reaches the list as
                // an empty string.
                if (effect.imageUrl != null) {
                    escript.append("vc::");
                    escript.append(effect.imageUrl);
                    escript.append(",");
                    escript.append(String.format(Locale.US, "%.2f", effect.scale));
                    escript.append(",");
                    // The three commas leave empty trailing fields, so imageUrl "v" with scale 1
                    // gives "vc::v,1.00,,,".
                    escript.append(",");
                    escript.append(",");
                }

            } else if (effect.type == 23) {
                escript.append("evc::");
                escript.append(",");
                escript.append(",");
                escript.append(",");

            } else if (effect.type == 24) {
                // Types 24 and 25 carry only the scale with two decimals and two empty trailing
                // fields, for example "cbgmv::0.80,,".
                escript.append("cbgmv::");
                escript.append(String.format(Locale.US, "%.2f", effect.scale));
                escript.append(",");
                escript.append(",");

            } else if (effect.type == 25) {
                escript.append("casv::");
                escript.append(String.format(Locale.US, "%.2f", effect.scale));
                escript.append(",");
                escript.append(",");
            }

            // Any type not matched above also reaches this line with an empty builder and adds an
            // empty string entry.
            escriptList.add(escript.toString());
        }
        // The footer closes the "s1" label opened by the header, so even an empty effect list
        // yields two entries.
        escriptList.add("e_label::s1");

        // Prints the whole command list to standard output on every call.
        System.out.println(escriptList);
        // Each list element becomes a JSON string element, in the same order.
        return new JSONArray(escriptList);
    }

    /**
     * The JSON text of buildScriptArray. An empty list, ending BGM "1" and an empty epilogue give
     * ["label::s1***1","e_label::s1"].
     */
    public String buildScriptString(List<Effect> effectList, String epilogueType, String epilogueText) {
        return buildScriptArray(effectList, epilogueType, epilogueText).toString();
    }
}
