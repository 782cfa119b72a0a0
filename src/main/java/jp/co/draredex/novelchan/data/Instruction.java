/*
 * Holds one serializable instruction: a kind, text, sequence number, five integer values and a
 * duration. Every constructor first resets all fields to defaults, with duration 101, and then
 * sets only the values it takes.
 */
package jp.co.draredex.novelchan.data;

import java.io.Serializable;

public class Instruction implements Serializable {
   public Instruction(int kind, String text, int sequence) {
      this.kind = 0;
      this.sequence = 0;
      this.text = null;
      this.valueA = 0;
      this.valueB = 0;
      this.valueC = 0;
      this.valueD = 0;
      this.valueE = 0;
      this.duration = 101;
      this.kind = kind;
      this.text = text;
      this.sequence = sequence;
   }

   /**
    * kind keeps its default of 0 here.
    */
   public Instruction(String text, int sequence) {
      this.kind = 0;
      this.sequence = 0;
      this.text = null;
      this.valueA = 0;
      this.valueB = 0;
      this.valueC = 0;
      this.valueD = 0;
      this.valueE = 0;
      this.duration = 101;
      this.text = text;
      this.sequence = sequence;
   }

   /**
    * Sets valueA through valueD directly; valueE keeps its default of 0.
    */
   public Instruction(int kind, String text, int sequence, int valueA, int valueB, int valueC, int valueD, int extra) {
      this.kind = 0;
      this.sequence = 0;
      this.text = null;
      this.valueA = 0;
      this.valueB = 0;
      this.valueC = 0;
      this.valueD = 0;
      this.valueE = 0;
      this.duration = 101;
      this.kind = kind;
      this.text = text;
      this.sequence = sequence;
      this.valueA = valueA;
      this.valueB = valueB;
      this.valueC = valueC;
      this.valueD = valueD;
   }

   public Instruction(int kind, String text, int sequence, int first, int second, int effectType, int third) {
      this.kind = 0;
      this.sequence = 0;
      this.text = null;
      this.valueA = 0;
      this.valueB = 0;
      this.valueC = 0;
      this.valueD = 0;
      this.valueE = 0;
      this.duration = 101;
      this.kind = kind;
      this.text = text;
      this.sequence = sequence;
      // The effect type decides which value fields receive the given values.
      switch(effectType) {
      // Types 8 and 10 put first and second into valueA and valueB; for example, effectType 8 with
      // first 3 and second 5 gives valueA 3, valueB 5, and valueC to valueE 0.
      case 8:
      case 10:
         this.valueA = first;
         this.valueB = second;
         break;
      // Type 9 uses valueC, valueD and valueE instead; any other effectType leaves all five values
      // at 0.
      case 9:
         this.valueC = first;
         this.valueD = second;
         this.valueE = third;
      }

   }

   public Instruction() {
      this.kind = 0;
      this.sequence = 0;
      this.text = null;
      this.valueA = 0;
      this.valueB = 0;
      this.valueC = 0;
      this.valueD = 0;
      this.valueE = 0;
      this.duration = 101;
   }

   public int duration;
   public int kind;
   public int sequence;
   public String text;
   public int valueA;
   public int valueB;
   public int valueC;
   public int valueD;
   public int valueE;
}
