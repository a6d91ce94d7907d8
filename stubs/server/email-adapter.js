// Stand-in for the mail service behind Parse Server's email adapter: records each mail as a
// JSON line {to, subject, link} in MAIL_LOG (default server/mail.log).
const fs = require('fs');
const path = require('path');
const file = process.env.MAIL_LOG || path.join(__dirname, '../../server/mail.log');

function record(to, subject, link) {
  const line = JSON.stringify({ to, subject, link });
  fs.appendFileSync(file, line + '\n');
  console.log('mail: ' + line);
  return Promise.resolve();
}

module.exports = {
  sendPasswordResetEmail: ({ link, appName, user }) => record(user.get('email'), 'Password reset for ' + appName, link),
  sendVerificationEmail: ({ link, appName, user }) => record(user.get('email'), 'Verify your email for ' + appName, link),
  sendMail: ({ to, subject, text }) => record(to, subject, text),
};
