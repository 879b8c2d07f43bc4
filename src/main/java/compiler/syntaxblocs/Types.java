package compiler.syntaxblocs;

/** 
 * @brief Enum of all possible type in a Promela program
 **/
public enum Types {
  /** 
   * @brief If the type is not yet defined
   **/
  UNDEFINED,
  /** 
   * @brief If the type is int 
   **/
  INTEGER,
  /** 
   * @brief If the type is bool
   **/
  BOOLEAN
}
